/*
 * Robolectric tests for the push messaging service. onMessageReceived is fed RemoteMessage bundles
 * that carry notification keys and a data field. onNewToken is checked through the app's HTTP log.
 * service is built by Robolectric.setupService for each test instance, so its creation has run
 * before any message arrives.
 */
package kr.co.belvovel

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import kr.co.belvovel.fcm.MyFirebaseMessagingService
import kr.co.belvovel.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)

    @Test
    fun messageNotifiesAndOpensMainWithItsStore() {
        // Keys with the gcm.n. prefix are read by RemoteMessage as notification fields. companyNo
        // is a plain data field, passed as a string.
        fun msg(companyNo: String) = RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1"); putString("gcm.n.title", "벨보벨"); putString("gcm.n.body", "스탬프 적립"); putString("companyNo", companyNo)
        })
        // the newer message's notification replaces the older one and opens its own store
        service.onMessageReceived(msg("3"))
        service.onMessageReceived(msg("2"))
        val app = RuntimeEnvironment.getApplication()
        // single() fails unless exactly one notification is posted. That is how the test shows the
        // second message took the place of the first.
        val n = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals("벨보벨", shadowOf(n).contentTitle)
        assertEquals("스탬프 적립", shadowOf(n).contentText)
        // savedIntent is the intent inside the notification's PendingIntent. The string companyNo
        // arrives as an int extra, since getIntExtra finds 2.
        val open = shadowOf(n.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        assertEquals(2, open.getIntExtra("companyNo", 0))
    }

    @Test
    fun newTokenIsSentToTheServer() {
        // signIn also starts the server that the token request goes to.
        signIn("01000000079")
        service.onNewToken("push-0079")
        // the app's own HTTP log: the token request and the server's 200
        waitFor { ShadowLog.getLogsForTag("OkHttp").any { it.msg.matches(Regex("<-- 200 .*fcmToken\\?fcmToken=push-0079.*")) } }
    }
}
