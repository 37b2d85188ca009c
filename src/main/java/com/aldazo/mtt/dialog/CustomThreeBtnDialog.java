package com.aldazo.mtt.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.aldazo.mtt.R;

/**
 * 버튼 3개를 가진 커스텀 다이얼로그 (custom_three_button_dialog)
 *
 * - 버튼 클릭 시 해당 리스너 호출 후 다이얼로그 닫힘
 */
public class CustomThreeBtnDialog extends Dialog {

    public interface CustomDialogListener {
        void onFirstClick();
        void onSecondClick();
        void onThirdClick();
    }

    public CustomThreeBtnDialog(Context context, String title, String message, String text1, String text2, String text3, CustomDialogListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_three_button_dialog);
        // 둥근 배경이 보이도록 창 배경은 투명
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView dialogTitle = findViewById(R.id.dialog_title);
        TextView dialogMessage = findViewById(R.id.dialog_message);
        Button firstButton = findViewById(R.id.dialog_first_button);
        Button secondButton = findViewById(R.id.dialog_second_button);
        Button thirdButton = findViewById(R.id.dialog_third_button);

        dialogTitle.setText(title);
        dialogMessage.setText(message);
        firstButton.setText(text1);
        secondButton.setText(text2);
        thirdButton.setText(text3);

        firstButton.setOnClickListener(view -> {
            listener.onFirstClick();
            dismiss();
        });
        secondButton.setOnClickListener(view -> {
            listener.onSecondClick();
            dismiss();
        });
        thirdButton.setOnClickListener(view -> {
            listener.onThirdClick();
            dismiss();
        });
    }
}
