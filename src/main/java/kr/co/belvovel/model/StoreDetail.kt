package kr.co.belvovel.model

import android.os.Parcel
import android.os.Parcelable

data class StoreDetail(

    val company: Company,   // 업체 정보
    val companyImg: ArrayList<CompanyImg>, // 업체 썸네일 이미지

    val myCupon: List<Coupon>, // 나의 쿠폰

    val totalPoint: Int, // 적립한 포인트
    val pointDate: String,

    val stampDtl: List<Stamp>, // 스탬프

    val caution: Caution

) {

    // 업체 정보
    data class Company(
        val companyName: String,
        val address: String,
        val lat: String,
        val lng: String,
        val telNo: String, // 업체 연락처
        val pointType: String, // 포인트 적립 형태
        val businessType: String, // 업태
        val id: String // 고객 아이디
    )

    // 업체 썸네일 이미지
    data class CompanyImg(
        val fileName: String, // 원본 파일 이름
        val fileThumb: String // 업로드된 썸네일 이미지
    ): Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // This order is the parcel layout. Reordering swaps the fields on read.
            parcel.writeString(fileName)
            parcel.writeString(fileThumb)
        }
        /**
         * 0 means the parcel holds no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        class Creator : Parcelable.Creator<CompanyImg> {
            override fun createFromParcel(parcel: Parcel): CompanyImg {
                // Reads must follow the write order in writeToParcel: fileName, then fileThumb.
                // The !! throws on a null string, which writeToParcel never writes because both
                // fields are non-null.
                return CompanyImg(parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<CompanyImg?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<CompanyImg> = Creator()
        }
    }

    // 나의 쿠폰
    data class Coupon (
        val title: String,
        val contents: String, // 쿠폰명
        val statue: String, // 쿠폰 사용 여부
        val regDate: String,
        val usedDate: String // 사용 완료 표시
    )

    // 스탬프
    data class Stamp (
        val n: Int, // 순서
        val status: String, // 스탬프 타입
        val stampProduct: String, // 스탬프 내용
        val productUse: String,
        val useData: String,
        val regDate: String // 적립일시
    )

    // 유의 사항
    data class Caution(
        val couponCaution: String, // 쿠폰 유의사항
        val caution: String // 스탬프 유의사항
    )
}
