/*
 * Turns incoming Firebase Cloud Messaging pushes into system notifications that open MainActivity,
 * and sends refreshed registration tokens to the server through FcmTokenData. onMessageReceived
 * passes each message to sendNotification. That method reads an optional companyNo from the data
 * payload, puts it in a one-shot PendingIntent and posts the notification on the "customer"
 * channel. The service passes itself as the FcmTokenData listener, so the outcome of the token
 * upload comes back to onTokenSuccess or onTokenFailed.
 */
package kr.co.belvovel.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.io.Serializable

import kr.co.belvovel.R
import kr.co.belvovel.data.FcmTokenData
import kr.co.belvovel.ui.MainActivity
import kr.co.belvovel.utils.Dlog

class MyFirebaseMessagingService : FirebaseMessagingService(), FcmTokenData.FcmTokenListener {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        sendNotification(remoteMessage)
    }

    override fun onNewToken(token: String) {
        Dlog.d("Refreshed token: $token")
        sendRegistrationToServer(token)
    }

    /**
     * 토큰 변경 전송
     * 1. PUSH 리시버로부터 호출 이벤트를 넘겨받음( 최초 토큰 생성 시에도 호출됨
     * 2. 토큰을 서버에 전송
     */
    private fun sendRegistrationToServer(token:String){
        // A new FcmTokenData is built for each call, and this service is passed as the callback
        // target for the result.
        FcmTokenData().apiFcmTokenPUT(token,this)
    }

    private fun sendNotification(remoteMessage: RemoteMessage) {

        // A missing key gives null; a value such as "42" becomes 42, but a non-numeric value makes
        // parseInt throw, and then no notification is posted.
        val companyNo = remoteMessage.data["companyNo"]?.let { Integer.parseInt(it) }
        val channelId = "customer"

        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The cast selects the Serializable overload of putExtra, which accepts null, so a message
        // without companyNo still opens MainActivity with a null extra.
        intent.putExtra("companyNo",companyNo as Serializable?)
        // Request code 0 is used for every message; FLAG_UPDATE_CURRENT gives it this message's extras.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)

        val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.app_icon_512)
            .setContentTitle(remoteMessage.notification?.title)
            .setContentText(remoteMessage.notification?.body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(remoteMessage.notification?.body))
            .setAutoCancel(true)
            .setSound(alarmSound)
            .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Notification channels exist only from API 26. An existing channel with the same id keeps
        // its settings, so running this on every message does not reset them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT))
        }

        // Every message uses id 0, so a new push replaces the one still shown instead of stacking.
        notificationManager.notify(0, notificationBuilder.build())
    }

    override fun onTokenSuccess() {
    }

    override fun onTokenFailed(msg: String) {

    }

}
