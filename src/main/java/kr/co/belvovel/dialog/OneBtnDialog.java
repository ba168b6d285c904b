/*
 * Shows an optional title, a message and one button in a dimmed fullscreen dialog, then closes on
 * that button. The Builder gathers the context, title, message, button text and a click listener,
 * and the private constructor copies them into fields that onCreate reads. onCreate shows the
 * title only when one was given, replaces the button text only when one was given, and routes the
 * button to onClick. onClick runs the caller's listener and then dismisses. The back key is
 * ignored.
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
 *  클래스 설명 및 용도 : 공통 버튼 1개짜리 다이얼로그
 */

public class OneBtnDialog extends Dialog implements View.OnClickListener {

    private String title;
    private String message;
    private String okTextValue;
    private TextView okTextView;
    private View.OnClickListener mRightOnClickListener;

    private OneBtnDialog(Builder builder) {
        super(builder.context, R.style.DialogTheme);
        this.title = builder.title;
        this.message = builder.message;
        this.okTextValue = builder.okTextValue;
        this.mRightOnClickListener = builder.mRightOnClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        lpWindow.dimAmount = 0.6f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_one_btn);

        // The title view is looked up and made visible only for a non-null title; otherwise its
        // layout state is left alone.
        if(title != null){
            TextView mTitle = findViewById(R.id.dialog_one_btn_title);
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(title);
        }

        TextView mMessage = findViewById(R.id.dialog_one_btn_message);

        okTextView = findViewById(R.id.dialog_one_btn_ok);
        // A null value keeps whatever text the layout gives the button.
        if(okTextValue != null){
            okTextView.setText(okTextValue);
        }

        mMessage.setText(message);
        okTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Puts the caller's listener on the OK view and clicks it, so that listener receives the
        // OK view as its argument, then puts the dialog's own back for a later show. With no
        // listener set, the click does nothing and the dialog still closes.
        okTextView.setOnClickListener(mRightOnClickListener);
        okTextView.performClick();
        okTextView.setOnClickListener(this);
        // dismiss comes after the caller's listener has run, so the listener still sees the dialog
        // showing.
        dismiss();
    }

    @Override
    public void onBackPressed() {
        //no action
    }

    /* inner class */
    public static class Builder {

        private Context context;
        private String title;
        private String message;
        private String okTextValue;
        private View.OnClickListener mRightOnClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setOkTextValue(String okTextValue) {
            this.okTextValue = okTextValue;
            return this;
        }

        /**
         * This is the listener onClick runs for the single button, and it receives that button's
         * view.
         */
        public Builder setRightOnClickListener(View.OnClickListener listener) {
            this.mRightOnClickListener = listener;
            return this;
        }

        public OneBtnDialog build() {
            OneBtnDialog dialog = new OneBtnDialog(this);
            return dialog;
        }
    }
}
