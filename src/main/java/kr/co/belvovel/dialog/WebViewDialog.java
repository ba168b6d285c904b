/*
 * Loads a URL into a WebView inside a dimmed fullscreen dialog with a close image. The Builder
 * holds the context and the URL. onCreate enables JavaScript, starts loading the URL and keeps
 * later link navigation inside the same WebView. Unlike the other dialogs here, the back key
 * closes it, as does the close image.
 */
package kr.co.belvovel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import kr.co.belvovel.R;

/**
 *  클래스 설명 및 용도 : webview 다이얼로그
 */

public class WebViewDialog extends Dialog {

    private String url;

    private WebViewDialog(Builder builder) {
        super(builder.context, R.style.DialogTheme);
        this.url = builder.url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        lpWindow.dimAmount = 0.6f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_web_view);

        WebView webView = findViewById(R.id.dialog_web_view);
        ImageView back = findViewById(R.id.dialog_web_cancel_btn);

        WebSettings webSettings = webView.getSettings();
        // Pages relying on JavaScript need this, since WebView starts with it off.
        webSettings.setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL in the same view keeps clicked links inside
                // the dialog instead of handing them to another app.
                view.loadUrl(url);
                return true;
            }
        });

        back.setOnClickListener(v -> dismiss());
    }

    @Override
    public void onBackPressed() {
        // Closes the dialog, so back does not step through the WebView's page history.
        dismiss();
    }

    /* inner class */
    public static class Builder {

        private Context context;
        private String url;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public WebViewDialog build() {
            WebViewDialog dialog = new WebViewDialog(this);
            return dialog;
        }
    }
}
