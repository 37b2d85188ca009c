package com.aldazo.mtt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.aldazo.mtt.R;
import com.aldazo.mtt.dialog.CustomAlarmDialog;

/**
 * 알림 메시지를 CustomAlarmDialog로 표시하는 Activity
 * 
 * 주요 기능:
 * 1. Intent로 전달받은 메시지를 CustomAlarmDialog로 표시
 * 2. 알림 확인 시 alarmSeq가 0이면 로그아웃 브로드캐스트 전송 후 종료, 아니면 Activity 종료
 */
public class AlarmActivity extends Activity {

    private String message;
    private boolean alarmYn;
    private int alarmSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alarm);

        // Intent에서 데이터 받기
        Intent intent = getIntent();
        // Without an intent the fields keep Java defaults: message null, alarmYn false and
        // alarmSeq 0.
        if (intent != null) {
            message = intent.getStringExtra("MSG");
            alarmYn = intent.getBooleanExtra("ALARM_YN", false);
            // A missing ALARMSEQ defaults to -1, so only an explicit 0 leads to the logout
            // broadcast on confirm.
            alarmSeq = intent.getIntExtra("ALARMSEQ", -1);
        }

        // 다이얼로그 표시
        showCustomDialog(message, alarmYn, alarmSeq);
    }

    // 다이얼로그 표시
    private void showCustomDialog(String message, boolean alarmYn, int alarmSeq) {
        CustomAlarmDialog dialog = new CustomAlarmDialog(this, message, alarmYn, alarmSeq, new CustomAlarmDialog.CustomAlarmDialogListener() {
            @Override
            public void onPositiveClick() {
                if (alarmSeq == 0) {
                    closeOfBusiness();
                } else {
                    finish();
                }
            }

            @Override
            public void onNegativeClick() {
                // 아무 작업도 하지 않음
            }
        });
        // Back press and outside touches cannot dismiss the dialog, so only the listener buttons
        // decide what happens next.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 영업 종료 처리를 위해 로그아웃 브로드캐스트를 전송합니다.
     */
    private void closeOfBusiness() {
        sendBroadcast(new Intent("com.aldazo.ACTION_LOGOUT"));
        finish();
    }
}
