/*
 * Declares the HTTP endpoints the app calls, as a Retrofit interface whose implementation
 * RetrofitSender builds at runtime. Each method returns a Call that has not run yet, so callers
 * must run execute or enqueue, and a Call can run only once. Typed results are parsed from JSON by
 * the Gson converter, while ResponseBody results come back raw. Form fields, multipart parts, path
 * segments and query parameters are sent as each annotation marks them.
 */
package kr.co.belvovel.retrofit

import kr.co.belvovel.model.MemberInfo
import kr.co.belvovel.model.Noti
import kr.co.belvovel.model.OauthToken
import kr.co.belvovel.model.StoreDetail
import kr.co.belvovel.model.Stores
import kr.co.belvovel.model.VersionApp
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Paths are relative to the base URL set in RetrofitSender. Every request here passes through that
 * client's interceptor, which adds an Authorization header, and this includes the oauth/token
 * login. The SMS call sends the mobile number twice, once in the path and once as a form field.
 * apiInquiryPOST sends each map entry as a named part, followed by the image parts as given.
 * JvmSuppressWildcards keeps the generic types as plain Map and List on the JVM, because Retrofit
 * rejects wildcard parameter types.
 */
interface ApiService {

    //APP 버전
    @GET("api/Service/AppVersion")
    fun apiVersionGET()
            : Call<VersionApp>

    //모바일 인증
    @FormUrlEncoded
    @POST("api/Member/AuthSms/{mobileNo}")
    fun apiMobileNoPOST(@Path("mobileNo") mobileNo: String,
                        @Field("mobileNo") mobile: String)
            : Call<ResponseBody>

    //회원가입
    @FormUrlEncoded
    @POST("api/Member")
    fun apiMemberJoinPOST(@Field("mobileNo") mobileNo: String,
                          @Field("name") name: String,
                          @Field("birth") birth: String,
                          @Field("privacy") privacy: String,
                          @Field("marketing") marketing: String,
                          @Field("memberType") memberType: String)
            : Call<ResponseBody>

    //회원 로그인
    @FormUrlEncoded
    @POST("oauth/token")
    fun apiMemberLogin(@Field("grant_type") grant_type: String,
                       @Field("username") username: String,
                       @Field("client_id") client_id: String,
                       @Field("client_secret") client_secret: Int,
                       @Field("memberType") memberType: String)
            : Call<OauthToken>

    //회원정보 조회
    @GET("api/Member/MyInfo")
    fun apiMemberInfoGET()
            : Call<MemberInfo>

    //회원정보 수정
    @FormUrlEncoded
    @PUT("api/Member")
    fun apiEditMemberInfoPUT(@Field("name") name: String,
                             @Field("mobileNo") mobileNo: String,
                             @Field("birth") birth: String)
            : Call<ResponseBody>

    //회원 탈퇴
    @POST("api/Member/LeaveMember")
    fun apiMemberLeavePOST()
            : Call<ResponseBody>

    //알림 조회 GET
    @GET("api/Member/Notification")
    fun apiNotiGET()
            : Call<ArrayList<Noti>>

    //매장 리스트 GET
    @GET("api/Store")
    fun apiStoreListGET()
            : Call<Stores>

    //매장 상세 GET
    @GET("api/Store/{companyNo}")
    fun apiStoreDetailGET(@Path("companyNo") companyNo: Int)
            : Call<StoreDetail>

    //문의 POST
    @Multipart
    @POST("api/Inquiry")
    fun apiInquiryPOST(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody>,
                       @Part images: List<@JvmSuppressWildcards MultipartBody.Part>)
            : Call<ResponseBody>

    //FCMToken PUT
    @PUT("api/Member/fcmToken")
    fun apiFCMTokenPUT(@Query("fcmToken") fcmToken: String)
            : Call<ResponseBody>
}
