package com.aldazo.mtt.dialog;

import android.content.Context;
import android.media.MediaPlayer;

import com.aldazo.mtt.R;

/**
 * 알림 메시지 다이얼로그 (custom_dialog 재사용, 확인 버튼만 표시)
 *
 * - alarmYn 이 true 이면 다이얼로그가 닫힐 때까지 알림음(R.raw.alarm) 반복 재생
 */
public class CustomAlarmDialog extends CustomConfirmDialog {

    public interface CustomAlarmDialogListener extends CustomDialogListener {
    }

    private final boolean alarmYn;
    private MediaPlayer mediaPlayer;

    public CustomAlarmDialog(Context context, String message, boolean alarmYn, int alarmSeq, CustomAlarmDialogListener listener) {
        super(context, "info", "알림", message, "확인", "", listener);
        this.alarmYn = alarmYn;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (alarmYn) {
            mediaPlayer = MediaPlayer.create(getContext(), R.raw.alarm);
            if (mediaPlayer != null) {
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 다이얼로그가 닫히면 알림음 중지
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
