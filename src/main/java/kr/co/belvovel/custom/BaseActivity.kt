package kr.co.belvovel.custom

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

/**
 * Sets the content view from getLayoutId(), then calls setLayout() and setListener().
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    abstract fun setLayout()

    abstract fun setListener()

    abstract fun setBindData(data: Any)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        setLayout()
        setListener()
    }
}
