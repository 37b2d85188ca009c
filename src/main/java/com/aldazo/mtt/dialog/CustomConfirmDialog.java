package com.aldazo.mtt.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldazo.mtt.R;

/**
 * 확인 / 취소 버튼을 가진 커스텀 다이얼로그 (custom_dialog)
 *
 * - type 이 "info", "confirm", "delete", "copy" 이면 해당 아이콘 표시, 그 외에는 아이콘 숨김
 * - 제목이 비어 있으면 제목 숨김, 취소 버튼 이름이 비어 있으면 취소 버튼 숨김
 * - 버튼 클릭 시 리스너 호출 후 다이얼로그 닫힘
 */
public class CustomConfirmDialog extends Dialog {

    public interface CustomDialogListener {
        void onPositiveClick();
        void onNegativeClick();
    }

    public CustomConfirmDialog(Context context, String title, String message, String positiveText, String negativeText, CustomDialogListener listener) {
        this(context, "", title, message, positiveText, negativeText, listener);
    }

    public CustomConfirmDialog(Context context, String type, String title, String message, String positiveText, String negativeText, CustomDialogListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        // 둥근 배경이 보이도록 창 배경은 투명
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView dialogImage = findViewById(R.id.dialog_image);
        TextView dialogTitle = findViewById(R.id.dialog_title);
        TextView dialogMessage = findViewById(R.id.dialog_message);
        Button positiveButton = findViewById(R.id.dialog_positive_button);
        Button negativeButton = findViewById(R.id.dialog_negative_button);

        int icon = getTypeIcon(type);
        if (icon != 0) {
            dialogImage.setImageResource(icon);
        } else {
            dialogImage.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(title)) {
            dialogTitle.setVisibility(View.GONE);
        } else {
            dialogTitle.setText(title);
        }
        dialogMessage.setText(message);

        positiveButton.setText(positiveText);
        positiveButton.setOnClickListener(view -> {
            listener.onPositiveClick();
            dismiss();
        });

        if (TextUtils.isEmpty(negativeText)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(negativeText);
            negativeButton.setOnClickListener(view -> {
                listener.onNegativeClick();
                dismiss();
            });
        }
    }

    // 다이얼로그 타입별 아이콘
    private static int getTypeIcon(String type) {
        if (type == null) {
            return 0;
        }
        switch (type) {
            case "info":
                return R.drawable.info;
            case "confirm":
                return R.drawable.confirm;
            case "delete":
                return R.drawable.delete;
            case "copy":
                return R.drawable.copy;
            default:
                return 0;
        }
    }
}
