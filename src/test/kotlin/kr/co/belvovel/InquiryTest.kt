/*
 * Drives the inquiry screen end to end under Robolectric, faking the photo album with a content
 * provider backed by PNG files that the test writes itself. It walks through the permission
 * request, three picks, the limit toast and one removal, then the form's validation messages and a
 * successful send. The send is checked through the app's OkHttp log. The logged Content-Length
 * must cover the byte sizes of the two photos still held, plus a bounded multipart overhead.
 */
package kr.co.belvovel

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kr.co.belvovel.dialog.OneBtnDialog
import kr.co.belvovel.ui.InquiryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.awt.image.BufferedImage
import java.io.File
import java.util.Random
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class InquiryTest {
    /** The album's media provider: the DATA column of content://album.test/<n> is a PNG in the app's cache dir (no row if there is none). */
    class Album : ContentProvider() {
        /**
         * The file name is the Uri's last path segment, so the Uri ending in /1 maps to 1.png in
         * the cache dir.
         */
        private fun file(uri: Uri) = File(context!!.cacheDir, "${uri.lastPathSegment}.png")
        override fun onCreate() = true
        /**
         * Projection, selection and sort order are ignored; the cursor holds one row with the
         * file's path, or no row when the file is missing.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { if (file(uri).exists()) addRow(arrayOf(file(uri).path)) }
        override fun getType(uri: Uri) = "image/png"
        /**
         * The provider only answers reads: insert returns null and delete and update report 0
         * rows.
         */
        override fun insert(uri: Uri, v: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun sendsTextAndPhotosFromTheAlbum() {
        signIn("01000000081")
        val app = RuntimeEnvironment.getApplication()
        // Registers Album under the authority the picked Uris use, so resolving those Uris reaches
        // this provider.
        Robolectric.setupContentProvider(Album::class.java, "album.test")
        // ImageIO goes through java.awt, which needs headless mode in a test JVM with no display.
        System.setProperty("java.awt.headless", "true")
        val sizes = listOf(20, 40, 80).mapIndexed { i, px ->
            val img = BufferedImage(px, px, BufferedImage.TYPE_INT_RGB)
            // The seed of 7 makes the pixel noise, and with it the PNG sizes, the same on every
            // run. Random pixels keep PNG compression from shrinking the files, so each photo's
            // bytes show clearly in Content-Length.
            val rnd = Random(7)
            for (x in 0 until px) for (y in 0 until px) img.setRGB(x, y, rnd.nextInt())
            // sizes[i] is the byte length of i.png; the final check subtracts these from the
            // request length.
            File(app.cacheDir, "$i.png").also { ImageIO.write(img, "png", it) }.length()
        }
        val inquiry = launch<InquiryActivity>(Intent(app, InquiryActivity::class.java))
        val add = inquiry.findViewById<View>(R.id.inquiry_add_img_btn)
        // This first tap comes before any grant, so the screen asks for both storage permissions
        // instead of opening the picker. Robolectric records that request as a started activity,
        // and the next assertion takes it off the queue.
        add.performClick()
        assertEquals(listOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE), shadowOf(inquiry).lastRequestedPermission.requestedPermissions.toList())
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(inquiry).nextStartedActivityForResult.intent.action)
        // Granting through the shadow, with no permission-result callback, lets the following taps
        // go straight to the picker.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        for (i in 0..2) {
            add.performClick()
            val pick = shadowOf(inquiry).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_PICK to "vnd.android.cursor.dir/image", pick.action to pick.type)
            // Each pick is answered as the picker would answer it, with RESULT_OK and a Uri naming
            // photo i.
            shadowOf(inquiry).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://album.test/$i")))
        }
        // With three photos held, a fourth tap shows the limit toast and starts no picker.
        add.performClick()
        assertEquals("이미지는 최대 3개 추가 가능합니다", lastToast())
        assertNull(shadowOf(inquiry).nextStartedActivityForResult)
        val row = inquiry.findViewById<RecyclerView>(R.id.inquiry_recycler)
        // Waits until layout has produced the third row, so the second row's delete button can be
        // clicked.
        waitFor { row.findViewHolderForAdapterPosition(2) != null }
        // Deleting position 1 leaves photos 0 and 2, so the counter reads 2/3 and the adapter
        // holds 2 rows.
        row.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.item_image_horizontal_delete).performClick()
        assertEquals("사진 2/3" to 2, inquiry.findViewById<TextView>(R.id.inquiry_cnt_text).text to row.adapter!!.itemCount)

        val send = inquiry.findViewById<View>(R.id.inquiry_send_btn)
        val email = inquiry.findViewById<EditText>(R.id.inquiry_email)
        email.setText("member@example.com")
        // With a valid email but empty content, the send is refused. A malformed email is refused
        // next, and only the third send, with both fields valid, goes out.
        send.performClick()
        assertEquals("이메일과 문의 내용을 입력하세요", lastToast())
        inquiry.findViewById<EditText>(R.id.inquiry_content).setText("쿠폰이 보이지 않습니다")
        email.setText("member@example")
        send.performClick()
        assertEquals("정확한 이메일 형식을 입력하세요", lastToast())
        email.setText("member@example.com")
        send.performClick()
        // A successful send shows a OneBtnDialog, and its OK button finishes the screen.
        waitFor { ShadowDialog.getLatestDialog() is OneBtnDialog }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_one_btn_ok).performClick()
        assertEquals(true, inquiry.isFinishing)
        // one multipart request holding photos 0 and 2 (the app's own HTTP log)
        val log = ShadowLog.getLogsForTag("OkHttp").map { it.msg }.dropWhile { it != "--> POST https://api-dev.example/api/Inquiry" }
        assertEquals("multipart/form-data", log[1].removePrefix("Content-Type: ").substringBefore(";"))
        // What remains is boundaries, part headers and the text fields. A negative value would
        // mean photo 0 or 2 was missing. Photo 1 is 40×40 RGB noise, about 4800 raw bytes, so
        // including it would push the remainder well past 2000.
        val extra = log[2].removePrefix("Content-Length: ").toLong() - sizes[0] - sizes[2]
        assertTrue("$extra", extra in 0..2000)
    }
}
