/*
 * Offers a choice between login and sign-up, built on BaseActivity by supplying its layout id and
 * wiring the two buttons in setListener. The data-binding and layout hooks are left empty.
 */
package kr.co.belvovel.ui

import android.content.Intent
import android.os.Bundle
import android.view.View

import kotlinx.android.synthetic.main.activity_intro_select.*

import kr.co.belvovel.R
import kr.co.belvovel.custom.BaseActivity

class IntroSelectActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId()= R.layout.activity_intro_select

    override fun setListener() {
        intro_login_btn.setOnClickListener(this)
        intro_join_btn.setOnClickListener(this)
    }

    override fun setBindData(data: Any) {

    }

    override fun setLayout() {

    }

    /**
     * Neither branch calls finish, so pressing Back in LoginActivity or JoinActivity returns to
     * this screen.
     */
    override fun onClick(p: View?) {
        when(p?.id){
            R.id.intro_login_btn -> {
                startActivity(Intent(this, LoginActivity::class.java))
            }

            R.id.intro_join_btn -> {
                startActivity(Intent(this, JoinActivity::class.java))
            }
        }
    }
}
