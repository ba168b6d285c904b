/*
 * Collects an e-mail address, inquiry text and up to three gallery images, then posts them as one
 * multipart request. Each picked image is kept twice: as a content Uri in imgList for the
 * horizontal thumbnail adapter, and as a File in fileList for upload. Every add or remove touches
 * both lists at the same index, so the two stay aligned. Adding an image first checks storage
 * permission through Common and otherwise asks for it with AutoPermissions. Sending validates the
 * fields, then apiInquiryPOST shows progress, enqueues the call and finishes once the success
 * dialog is confirmed.
 */
package kr.co.belvovel.ui

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.pedro.library.AutoPermissions
import com.pedro.library.AutoPermissionsListener

import java.io.File

import kotlinx.android.synthetic.main.activity_inquiry.*

import kr.co.belvovel.R
import kr.co.belvovel.adapter.ImageHorizontalAdapter
import kr.co.belvovel.dialog.OneBtnDialog
import kr.co.belvovel.retrofit.RetrofitSender
import kr.co.belvovel.utils.Common

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InquiryActivity : AppCompatActivity(), AutoPermissionsListener, View.OnClickListener, ImageHorizontalAdapter.OnItemClickListener {

    /**
     * These request codes tie the picker result and the permission result back to the requests
     * that started them.
     */
    private val PHOTO_REQUEST = 119
    private val AUTO_PERMISSION_REQUEST_CODE = 118
    /**
     * imgList runs parallel to fileList: index i in both lists refers to the same picked image.
     */
    private val imgList = arrayListOf<Uri>()
    private val fileList = arrayListOf<File>()
    private lateinit var imageAdapter: ImageHorizontalAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inquiry)


        /*--------------------------------------------- init ---------------------------------------------*/
        //이미지 추가 리스너
        inquiry_add_img_btn.setOnClickListener(this)
        //문의 보내기 리스너
        inquiry_send_btn.setOnClickListener(this)
        //back 버튼 리스너
        back_btn.setOnClickListener(this)

        //이미지 어댑터 생성
        imageAdapter = ImageHorizontalAdapter(this, imgList)
        // Thumbnail clicks come back to onItemClick, which removes the clicked image.
        imageAdapter.setOnItemClickListener(this)
        inquiry_recycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        inquiry_recycler.adapter = imageAdapter
    }

    /*--------------------------------------------- 메소드 ---------------------------------------------*/

    override fun onItemClick(v: View?, position: Int) {
        // Both lists are trimmed at the same position so they stay aligned; removing one of 3
        // images then shows "사진 2/3".
        imgList.removeAt(position)
        fileList.removeAt(position)
        imageAdapter.notifyDataSetChanged()
        inquiry_cnt_text.text = "사진 ${imgList.size}/3"
    }

    override fun onClick(p: View?) {
        when(p?.id){
            R.id.inquiry_add_img_btn -> {
                if(Common.albumPermissionCheck(this)){
                    // The three-image limit is enforced here, before the picker opens, rather than
                    // when the result arrives.
                    if(imgList.size < 3){
                        val intent = Intent(Intent.ACTION_PICK)
                        // This MIME type names a directory of images, so ACTION_PICK offers the
                        // image gallery.
                        intent.type = "vnd.android.cursor.dir/image"
                        startActivityForResult(intent, PHOTO_REQUEST)
                    }else{
                        Common.showToast(this, "이미지는 최대 3개 추가 가능합니다")
                    }
                }else{
                    // Without permission the picker is not opened; the result of this request
                    // arrives in onRequestPermissionsResult.
                    AutoPermissions.loadSelectedPermissions(this, AUTO_PERMISSION_REQUEST_CODE
                        , Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }

            }

            R.id.inquiry_send_btn -> {
                val email = inquiry_email.text.toString().trim()
                val contents = inquiry_content.text.toString().trim()

                // Both fields are trimmed first, so input made only of spaces counts as empty.
                // Images are optional: an empty fileList maps to an empty part list.
                if(email.isNotEmpty() && contents.isNotEmpty()){
                    if(Common.emailCheckPattern(email)){
                        apiInquiryPOST(fileList, email, contents)
                    }else{
                        Common.showToast(this, "정확한 이메일 형식을 입력하세요")
                    }
                }else{
                    Common.showToast(this, "이메일과 문의 내용을 입력하세요")
                }
            }

            R.id.back_btn -> {
                onBackPressed()
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == PHOTO_REQUEST && data != null){
            // Common.getFilePath resolves the picked Uri to a path so the image can be uploaded as
            // a File, while the Uri itself goes to imgList for display.
            val filePath = Common.getFilePath(this, data.data)
            fileList.add(File(filePath))

            imgList.add(data.data!!)
            imageAdapter.notifyDataSetChanged()
            inquiry_cnt_text.text = "사진 ${imgList.size}/3"
        }
    }

    /**
     * Progress is shown before the call and turned off in both onResponse and onFailure, so every
     * outcome clears it.
     */
    private fun apiInquiryPOST(files : ArrayList<File>, email : String, contents : String){
        Common.progressOn(this)

        //파일을 Multipart로 컨버팅
        val mediaType = MediaType.parse("image/*")
        // Each file becomes its own part under the same form name "file", carrying the file's
        // name. Up to three parts with that name are sent.
        val body = files.map {
            MultipartBody.Part.createFormData("file", it.name, RequestBody.create(mediaType, it))
        }

        //기타 Parameter 설정
        val map : MutableMap<String, RequestBody> = HashMap()
        // The text fields go as text/plain parts keyed "email" and "contents", alongside the file
        // parts.
        map["email"] = RequestBody.create(MediaType.parse("text/plain"), email)
        map["contents"] = RequestBody.create(MediaType.parse("text/plain"), contents)

        RetrofitSender.apiService.apiInquiryPOST(map, body).enqueue(object :
            Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Any non-2xx status lands in the else branch. Only a success shows the dialog,
                // and its button finishes the activity.
                if(response.isSuccessful){
                    //성공
                    OneBtnDialog.Builder(this@InquiryActivity)
                        .setTitle("전송 완료")
                        .setMessage("해당 문의에 대한 답변은 입력하신\n이메일로 발송 드리겠습니다.")
                        .setRightOnClickListener(object : View.OnClickListener{
                            override fun onClick(v: View?) {
                                finish()
                            }
                        })
                        .build().show()
                }else{
                    //실패
                    Common.showToast(this@InquiryActivity, "문의 전송에 실패하였습니다")
                }
                Common.progressOff()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                //네트워크 문제등
                Common.showToast(this@InquiryActivity, "문의 전송에 실패하였습니다")
                Common.progressOff()
            }
        })

    }


    /*--------------------------------------------- 권한 관련 ---------------------------------------------*/

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // AutoPermissions maps the result back to onGranted or onDenied on this listener.
        AutoPermissions.parsePermissions(this, requestCode, permissions, this)
    }

    /**
     * Nothing happens on grant; the picker opens only on the next tap of the add button.
     */
    override fun onGranted(requestCode: Int, permissions: Array<out String>) {

    }

    override fun onDenied(requestCode: Int, permissions: Array<out String>) {
        // The toast is shown only when at least one permission was reported as denied.
        if(permissions.isNotEmpty()){
            Toast.makeText(this, "권한을 수락하셔야 사진을 추가할 수 있습니다", Toast.LENGTH_SHORT).show()
        }
    }
}
