/*
 * Asks for a line of text in a dimmed fullscreen dialog and hands it to an InputTextListener. The
 * Builder stores the context and an optional listener. onCreate inflates the layout, keeps the
 * EditText and wires the OK and cancel buttons to onClick. OK reads the current text through
 * getTextStr, passes it on when a listener exists, then closes; cancel only closes, and the back
 * key does nothing.
 */
package kr.co.belvovel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import kr.co.belvovel.R;

/**
 *  클래스 설명 및 용도 : 텍스트 입력 다이얼로그
 */

public class InputTextDialog extends Dialog implements View.OnClickListener {

    private EditText edittext;
    private InputTextListener inputTextListener;

    private InputTextDialog(Builder builder) {
        super(builder.context, R.style.DialogTheme);
        this.inputTextListener = builder.inputTextListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        lpWindow.dimAmount = 0.6f;
        getWindow().setAttributes(lpWindow);
        setContentView(R.layout.dialog_input_text);

        edittext = findViewById(R.id.dialog_inputtext_edittext);
        // leftButton is the OK view and rightButton the cancel view; both go to onClick, which
        // tells them apart by id.
        TextView leftButton = findViewById(R.id.dialog_input_text_ok);
        TextView rightButton = findViewById(R.id.dialog_input_text_cancel);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    /**
     * Reads the text at call time; edittext is only assigned in onCreate, so this works once the
     * dialog has been shown.
     */
    public String getTextStr(){
        return edittext.getText().toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_input_text_ok:
                // Without a listener OK behaves like cancel: the typed text is dropped and the
                // dialog closes.
                if(inputTextListener != null){
                    inputTextListener.onText(getTextStr());
                }
                dismiss();
                break;
            case R.id.dialog_input_text_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        //no action
    }

    /* inner class */
    public static class Builder {

        private Context context;
        private InputTextDialog.InputTextListener inputTextListener;

        public Builder(Context context) {
            this.context = context;
        }

        public InputTextDialog.Builder setInputTextListener(InputTextDialog.InputTextListener inputTextListener) {
            this.inputTextListener = inputTextListener;
            return this;
        }

        public InputTextDialog build() {
            InputTextDialog dialog = new InputTextDialog(this);
            return dialog;
        }
    }

    /**
     * listener
     */
    public interface InputTextListener{
        void onText(String txt);
    }
}
