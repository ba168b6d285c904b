/*
 * Holds app-wide helpers, mostly stateless: format and permission checks, date, money and version
 * formatting, and a comparison of the app's version with a server's. Two helpers keep state.
 * progressOn and progressOff share one progressDialog field, so at most one loading dialog is
 * tracked at a time. showToast reuses a single Toast kept on GlobalApplication.INSTANCE.
 */
package kr.co.belvovel.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Patterns
import android.view.Window
import android.widget.Toast

import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat

import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.regex.Pattern

import kr.co.belvovel.R

object Common {
    /**
     * Three digits, a hyphen, three or four digits, a hyphen, then four digits, e.g.
     * "010-1234-5678" matches but "01012345678" does not.
     */
    private const val PHONE_PATTERN = "^\\d{3}-\\d{3,4}-\\d{4}$"

    /**
     * Reads the DATA column of the first row only; returns "" when the query yields no cursor, no
     * row or no path. uri must be non-null.
     */
    fun getFilePath(context: Context, uri: Uri?): String{
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        var path: String = ""
        val cursor = context.contentResolver.query(uri!!, projection, null, null, null)
        cursor?.let {
            val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            if (cursor.moveToFirst()) path = cursor.getString(columnIndex) ?: ""
            cursor.close()
            // The cursor is closed before returning; the return below is reached only when query
            // gives no cursor.
            return path
        }

        return path
    }
    fun albumPermissionCheck(context: Context?): Boolean {
        // Both the read and the write storage permission must be granted; if either is missing,
        // the result is false.
        return if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            true
        } else {
            false
        }
    }

    fun phoneCheckPattern(p: String): Boolean {
        return Pattern.matches(PHONE_PATTERN, p)
    }

    fun emailCheckPattern(email: String): Boolean {
        // Uses Android's built-in email pattern, and the whole string must match it.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    //progressOn 함수 호출로 프로그레스바 활성화
    fun progressOn(activity: Activity?) {
        if (activity == null || activity.isFinishing) {
            return
        }
        // Only one dialog is kept: an earlier one still showing is closed first.
        progressOff()
        progressDialog = AppCompatDialog(activity)
        progressDialog!!.setCancelable(false)
        progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        progressDialog?.setContentView(R.layout.progress_loading)
        progressDialog!!.window!!.attributes.windowAnimations = R.style.ProgressDialogAnimation
        progressDialog!!.show()
    }

    //progressOff 함수 호출로 프로그레스바 비활성화
    fun progressOff() {
        // The dialog is dismissed only if showing, but the field is cleared either way, so the
        // next progressOn builds a fresh dialog.
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
        progressDialog = null
    }

    private var progressDialog: AppCompatDialog? = null

    /**
     * 문자열로 된 날짜를 포맷에 맞게 변환
     * @param d 문자열로 된 날짜
     * @return 포맷 변환 된 날짜 문자열
     */
    fun dateToBirth(d: String): String {
        var result = ""
        // Empty input returns "" without parsing, and unparsable input also ends as "" because
        // result keeps its initial value.
        if (d.isEmpty()) return ""
        try {
            val formatter = SimpleDateFormat("yyyyMMdd")
            val strToDate = formatter.parse(d)
            // For example, "19900105" is parsed and returned as "1990.01.05".
            result = SimpleDateFormat("yyyy.MM.dd").format(strToDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return result
    }

    //Toast Message 처리
    fun showToast(context: Context?, message: String?) {
        // The first call creates the toast with that call's context; later calls only change its
        // text and show it again, so a new message replaces the current one instead of queueing
        // behind it.
        if (GlobalApplication.INSTANCE.mToast == null) {
            GlobalApplication.INSTANCE.mToast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
        } else {
            GlobalApplication.INSTANCE.mToast?.setText(message)
        }
        GlobalApplication.INSTANCE.mToast?.show()
    }


    fun getVersionInfo(context : Context) : String {
        var version = ""
        try {
            val packageManager: PackageManager = context.applicationContext.packageManager
            val packageInfo: PackageInfo =
                packageManager.getPackageInfo(context.applicationContext.packageName, 0)
            version = packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            // A package that cannot be found gives "Unknown" rather than an exception.
            version = "Unknown"
        }
        return version
    }

    //money format (ex. 10,000)
    fun moneyFormat(m: Int): String
    {
        // 3자리 마다
        return DecimalFormat("###,###").format(m)
    }

    /**
     * 앱버전 비교 함수 리턴값이 true일 경우 업데이트 필요
     *
     * @return 0.1 (현재 버전)  0.0 (서버 버전)   -> false
     *
     *  0.1 (현재버전)  0.2 (서버버전) -> true
     *
     */
    fun getAppVersionCheck(context: Context, serverVersion: String): Boolean {
        var nowVersion: String? = null
        if(TextUtils.isEmpty(serverVersion)){
            return false
        }
        try {
            nowVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        // Splits on a literal dot; only the first two parts are compared, so "1.2.9" against
        // "1.2.0" returns false.
        val nowVerArray = nowVersion!!.split(Regex("\\.")).toTypedArray()
        val serverVerArray = serverVersion.split(Regex("\\.")).toTypedArray()

        var needUpdate = false

        // A part that is not a whole number throws NumberFormatException, and a version with no
        // dot throws ArrayIndexOutOfBoundsException; neither is caught here.
        val nowVerFirst = Integer.parseInt(nowVerArray[0])
        val serverVerFirst = Integer.parseInt(serverVerArray[0])
        val nowVerSecond = Integer.parseInt(nowVerArray[1])
        val serverVerSecond = Integer.parseInt(serverVerArray[1])

        // Parts compare as numbers, not text: the app at 1.3 with the server at 1.10 gives 3 < 10,
        // so true; the app at 2.0 with the server at 1.9 gives false on the first part.
        if (nowVerFirst > serverVerFirst) {
            needUpdate = false
        } else if (nowVerFirst < serverVerFirst) {
            needUpdate = true
        } else {
            //1차숫자 같음
            if (nowVerSecond > serverVerSecond) {
                needUpdate = false
            } else if (nowVerSecond < serverVerSecond) {
                needUpdate = true
            } else {
                //2차숫자 같음
                needUpdate = false
            }
        }

        return needUpdate
    }
}
