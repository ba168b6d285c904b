/*
 * Holds the app-wide state that is read once at process start. The class publishes itself through
 * the static INSTANCE. In onCreate it sets DEBUG_MODE from the manifest's debuggable flag and
 * loads the stored auth string and member number. It then starts Firebase and logs the FCM token.
 */
package kr.co.belvovel.utils

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.widget.Toast

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging

class GlobalApplication : Application() {


    var authStr: String = ""
    var memNo: Int = 0
    var mToast: Toast? = null

    var DEBUG_MODE = false

    /**
     * INSTANCE is set at construction, before onCreate, so code that reads it early sees authStr
     * as "" and memNo as 0 until onCreate loads the stored values.
     */
    init {
        INSTANCE = this
    }


    override fun onCreate() {
        super.onCreate()

        DEBUG_MODE = isDebuggable(this)
        // Calling toString on a null result would store the text "null" here, not an empty string.
        authStr = SharedPreference.getAuthStrPref(this).toString()
        memNo = SharedPreference.getMemNoPref(this)

        Dlog.d("memNo = $memNo")

        // Hosts that start no content providers first leave FirebaseInitProvider unrun.
        FirebaseApp.initializeApp(this)
        // firebase FCM token
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    // A failed token fetch is only dropped, with no retry and no log.
                    return@OnCompleteListener
                }
                // Get new FCM registration token
                val token = task.result
                Dlog.d("FCM = $token")
            })
    }


    private fun isDebuggable(context: Context): Boolean {
        var debuggable = false
        val pm = context.packageManager
        try {
            val appInfo = pm.getApplicationInfo(context.packageName, 0)
            // Kotlin binds the infix `and` tighter than `!=`, so this reads as 0 != (flags and
            // FLAG_DEBUGGABLE), true only when the debuggable bit is set.
            debuggable = 0 != appInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE
        } catch (e: PackageManager.NameNotFoundException) {
            /*debuggable variable will remain false*/
        }

        return debuggable
    }


    companion object {
        lateinit var INSTANCE: GlobalApplication
    }
}
