package kr.co.belvovel.ui

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import kr.co.belvovel.R

/**
 * Shows the "url" extra in a WebView under a top bar with the "title" extra and a back button.
 */
class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        findViewById<TextView>(R.id.web_view_title).text = intent.getStringExtra("title")
        findViewById<ImageView>(R.id.web_view_back).setOnClickListener { onBackPressed() }

        findViewById<WebView>(R.id.web_view).apply {
            settings.javaScriptEnabled = true
            // Links open inside this WebView rather than in a browser.
            webViewClient = WebViewClient()
            loadUrl(intent.getStringExtra("url") ?: "")
        }
    }
}
