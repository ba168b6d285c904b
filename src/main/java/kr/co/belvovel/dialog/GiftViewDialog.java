/*
 * Shows a message with a single button in a dimmed fullscreen dialog. The Builder holds the
 * context and the message text, and build() creates the dialog. onCreate puts the message into the
 * layout's content view and points the button at onClick, which only closes the dialog.
 */
package kr.co.belvovel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import kr.co.belvovel.R;

/**
 *  클래스 설명 및 용도 : 메시지와 확인 버튼 1개짜리 다이얼로그
 */

public class GiftViewDialog extends Dialog implements View.OnClickListener {

    private String message;

    private GiftViewDialog (Builder builder) {
        super(builder.context, R.style.DialogTheme);
        this.message = builder.message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        lpWindow.dimAmount = 0.6f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_gift_view);

        TextView mMessage = findViewById(R.id.dialog_gift_view_content);
        TextView mRightButton = findViewById(R.id.dialog_gift_view_ok);

        // A message left unset in the builder reaches setText as null, which a TextView shows as
        // empty text.
        mMessage.setText(message);
        mRightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The button is the only view wired to this listener, so any click here closes the dialog.
        dismiss();
    }

    /**
     * Empty, so the back key leaves the dialog open.
     */
    @Override
    public void onBackPressed() {
        //no action
    }

    /* inner class */
    public static class Builder {

        private Context context;
        private String message;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public GiftViewDialog build() {
            GiftViewDialog dialog = new GiftViewDialog(this);
            return dialog;
        }
    }
}
