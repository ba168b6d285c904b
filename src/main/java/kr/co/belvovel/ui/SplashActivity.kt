/*
 * Acts as the launch screen: it asks the server for the latest Android version, then either offers
 * a store update or waits one second before routing onward and closing itself. Logged-in users,
 * judged by the state held in GlobalApplication, go to MainActivity. Others go to one of two intro
 * screens, chosen by a SharedPreference flag. The back key is swallowed, so the screen leaves only
 * through these paths.
 */
package kr.co.belvovel.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import kr.co.belvovel.R
import kr.co.belvovel.data.VersionData
import kr.co.belvovel.dialog.TwoBtnDialog
import kr.co.belvovel.model.VersionApp
import kr.co.belvovel.utils.Common
import kr.co.belvovel.utils.GlobalApplication
import kr.co.belvovel.utils.SharedPreference

class SplashActivity : AppCompatActivity(), VersionData.AppVersionListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        this.window.statusBarColor =  ContextCompat.getColor(this,R.color.colorPrimary)
        VersionData().apiVersionGET(this)
    }

    override fun getVersionSuccess(data: VersionApp) {
        val latestVersion = data.appVerAND

        // When the check returns true, the update dialog replaces navigation: both buttons finish
        // the activity, and only the right button first opens this package's store page.
        if (Common.getAppVersionCheck(this, latestVersion)) {
            TwoBtnDialog.Builder(this)
                    .setTitle("업데이트 안내")
                    .setMessage("새로운 버전이 출시되었습니다.\n업데이트 하시기 바랍니다!")
                    .setRightOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
                            startActivity(intent)
                            finish()
                        }
                    })
                    .setLeftOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            finish()
                        }
                    })
                    .build()
                    .show()
        } else {
            Handler(Looper.getMainLooper()).postDelayed({
                // Counts as logged in only when memNo is non-zero and authStr is non-empty.
                if (GlobalApplication.INSTANCE.memNo != 0 && GlobalApplication.INSTANCE.authStr.isNotEmpty()) {
                    val intent = Intent(this@SplashActivity, MainActivity::class.java)
                    // companyNo arrives as a String extra and is passed on as an Int; a missing
                    // extra stays null.
                    val num = this@SplashActivity.intent.getStringExtra("companyNo")
                    intent.putExtra("companyNo", num?.toInt())
                    startActivity(intent)

                } else {
                    // A true flag leads to IntroSelectActivity, a false one to IntroActivity.
                    if(SharedPreference.getIsShowIntro(this@SplashActivity)) {
                        val intent = Intent(this@SplashActivity, IntroSelectActivity::class.java)
                        startActivity(intent)
                    } else {
                        val intent = Intent(this@SplashActivity, IntroActivity::class.java)
                        startActivity(intent)
                    }
                }

                // Runs after whichever screen was started, so the splash screen is not left on the
                // back stack.
                finish()
            }, 1000)

        }

    }

    override fun getVersionFailed(msg: String) {
        // A failed version request shows the message and closes the screen without navigating
        // anywhere.
        Common.showToast(this, msg)
        finish()
    }

    override fun onBackPressed() {
        //back키로 돌아가지 않도록
    }

}
