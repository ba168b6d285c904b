/*
 * Shows an optional title, a message and two buttons in a dimmed fullscreen dialog, and each
 * button closes it and then runs its own caller listener. The Builder's right-side setters feed
 * the OK button and its left-side setters feed the cancel button. The constructor copies
 * everything into fields that onCreate applies to the layout. onClick tells the buttons apart by
 * id, dismisses, and hands the click to the matching listener by installing it on the button and
 * performing a click. The back key is ignored.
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
 *  클래스 설명 및 용도 : 공통 버튼 2개짜리 다이얼로그
 */

public class TwoBtnDialog extends Dialog implements View.OnClickListener {

    private String title;
    private String message;
    private String okTextValue;
    private String cancelTextValue;
    private TextView okTextView, cancelTextView;
    private View.OnClickListener mLeftOnClickListener, mRightOnClickListener;

    private TwoBtnDialog(Builder builder) {
        super(builder.context, R.style.DialogTheme);
        this.title = builder.title;
        this.message = builder.message;
        this.okTextValue = builder.okTextValue;
        this.cancelTextValue = builder.cancelTextValue;
        this.mLeftOnClickListener = builder.mLeftOnClickListener;
        this.mRightOnClickListener = builder.mRightOnClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        lpWindow.dimAmount = 0.6f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_two_btn);

        // Always looked up, but shown only when a title was given.
        TextView mTitle = findViewById(R.id.dialog_two_btn_title);
        if(title != null){
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(title);
        }

        TextView mMessage = findViewById(R.id.dialog_two_btn_message);

        okTextView = findViewById(R.id.dialog_two_btn_ok);
        // Null text values leave the layout's own button labels in place.
        if(okTextValue != null){
            okTextView.setText(okTextValue);
        }

        cancelTextView = findViewById(R.id.dialog_two_btn_cancel);
        if(cancelTextValue != null){
            cancelTextView.setText(cancelTextValue);
        }

        mMessage.setText(message);
        okTextView.setOnClickListener(this);
        cancelTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_two_btn_ok:
                // The dialog is already closing when the caller's listener runs.
                dismiss();
                if(mRightOnClickListener != null){
                    // performClick passes the OK button view as the listener's argument; the
                    // caller's listener stays installed on the button afterwards.
                    okTextView.setOnClickListener(mRightOnClickListener);
                    okTextView.performClick();
                }
                break;
            case R.id.dialog_two_btn_cancel:
                dismiss();
                // With no left listener, cancel simply closes the dialog, and the same holds for
                // OK without a right listener.
                if(mLeftOnClickListener != null){
                    cancelTextView.setOnClickListener(mLeftOnClickListener);
                    cancelTextView.performClick();
                }
                break;
        }
    }

    /**
     * Empty, so only the two buttons close the dialog.
     */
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
        private String cancelTextValue;
        private View.OnClickListener mLeftOnClickListener, mRightOnClickListener;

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

        /**
         * Right means the OK button: this text lands in okTextValue.
         */
        public Builder setRightTextValue(String okTextValue) {
            this.okTextValue = okTextValue;
            return this;
        }

        /**
         * Left means the cancel button: this text lands in cancelTextValue.
         */
        public Builder setLeftTextValue(String cancelTextValue) {
            this.cancelTextValue = cancelTextValue;
            return this;
        }

        public Builder setLeftOnClickListener(View.OnClickListener listener) {
            this.mLeftOnClickListener = listener;
            return this;
        }

        public Builder setRightOnClickListener(View.OnClickListener listener) {
            this.mRightOnClickListener = listener;
            return this;
        }

        public TwoBtnDialog build() {
            TwoBtnDialog dialog = new TwoBtnDialog(this);
            return dialog;
        }
    }
}
