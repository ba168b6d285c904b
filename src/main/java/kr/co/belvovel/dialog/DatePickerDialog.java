/*
 * Shows a date picker in a dimmed fullscreen dialog and hands the chosen date back as text. A
 * Builder collects the context and a DatePickerListener, build() makes the dialog, and the caller
 * shows it. onCreate then inflates the layout, starts the picker at 1 January 2000 and wires the
 * two buttons. OK formats the picked year, month and day through formatDate and passes the result
 * to the listener before closing, while cancel only closes. The back key is ignored, so the
 * buttons are the only way out.
 */
package kr.co.belvovel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

import kr.co.belvovel.R;

/**
 *  클래스 설명 및 용도 : 날짜 선택 다이얼로그
 */

public class DatePickerDialog extends Dialog implements View.OnClickListener {

    private TextView okTextView, cancelTextView;
    private DatePicker datePicker;
    private Calendar calendar;
    /**
     * Filled from the builder and called with the formatted date when OK is clicked.
     */
    public DatePickerListener datePickerListener;

    private DatePickerDialog(Builder builder) {
        super(builder.context, R.style.DialogTheme);
        this.datePickerListener = builder.datePickerListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        // Dims the screen behind the dialog by 0.6 (0 is no dimming, 1 is fully dark) and asks for
        // a fullscreen window; every dialog here repeats this setup.
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        lpWindow.dimAmount = 0.6f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_date_picker);
        calendar = Calendar.getInstance();

        datePicker = findViewById(R.id.dialog_date_picker);
        okTextView = findViewById(R.id.dialog_date_picker_btn_ok);
        cancelTextView = findViewById(R.id.dialog_date_picker_btn_cancel);

        // Month is zero-based, so 0 is January; no change listener is set because the value is
        // only read when OK is clicked.
        datePicker.init(2000, 0, 1, null);

        okTextView.setOnClickListener(this);
        cancelTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_date_picker_btn_ok:
                datePickerListener.onDatePick(formatDate(datePicker.getYear(),
                                                        datePicker.getMonth(),
                                                        datePicker.getDayOfMonth()));
                dismiss();
                break;
            case R.id.dialog_date_picker_btn_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Builds year.MM.dd by adding 1 to the zero-based month and zero-padding month and day to two
     * digits, so (2000, 0, 5) gives 2000.01.05 and (2000, 10, 15) gives 2000.11.15; the year is
     * written as is.
     */
    private String formatDate(int year, int month, int day) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(String.valueOf(year)).append(".");
        stringBuilder.append(month + 1 < 10 ? "0" + (month + 1) : String.valueOf(month + 1)).append(".");
        stringBuilder.append(day < 10 ? "0" + day : String.valueOf(day));
        return stringBuilder.toString();
    }

    /**
     * Left empty so the back key cannot close the picker without OK or cancel.
     */
    @Override
    public void onBackPressed() {
        //no action
    }

    /* inner class */
    public static class Builder {
        private Context context;
        private View.OnClickListener mLeftOnClickListener, mRightOnClickListener;
        private DatePickerListener datePickerListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDatePickerListener(DatePickerListener datePickerListener) {
            this.datePickerListener = datePickerListener;
            return this;
        }

        public DatePickerDialog build() {
            DatePickerDialog dialog = new DatePickerDialog(this);
            return dialog;
        }
    }

    /**
     * listener
     */
    public interface DatePickerListener {
        void onDatePick(String date);
    }
}
