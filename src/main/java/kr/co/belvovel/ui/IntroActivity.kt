/*
 * Shows the intro screen and turns on Firebase Messaging auto-initialization. When the start
 * button is tapped, it calls SharedPreference.setIsShowIntro and hands off to IntroSelectActivity.
 */
package kr.co.belvovel.ui

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.messaging.FirebaseMessaging

import kotlinx.android.synthetic.main.activity_intro.*

import kr.co.belvovel.R
import kr.co.belvovel.utils.SharedPreference

class IntroActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)

        FirebaseMessaging.getInstance().apply {
            isAutoInitEnabled = true
        }

        intro_start_btn.setOnClickListener(this)
    }

    override fun onClick(p0: View?) {
        when(p0?.id){
            R.id.intro_start_btn -> {
                SharedPreference.setIsShowIntro(this)
                startActivity(Intent(this, IntroSelectActivity::class.java))
                // finish removes the intro from the back stack, so pressing Back on the selection
                // screen does not return here.
                finish()
            }
        }
    }
}
