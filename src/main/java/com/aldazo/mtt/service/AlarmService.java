package com.aldazo.mtt.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.aldazo.mtt.R;

/**
 * 알림 포그라운드 서비스
 *
 * - 시작 시 알림 채널 생성 후 상시 알림과 함께 startForeground
 * - "com.aldazo.ACTION_DELETE_NOTIFICATION" 으로 시작되면 (MainActivity.onDestroy) 알림 제거 후 서비스 종료
 */
public class AlarmService extends Service {
    private static final String TAG = "AlarmService";

    private static final String CHANNEL_ID = "alarm_service_channel";
    private static final int NOTIFICATION_ID = 1001;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.aldazo.ACTION_DELETE_NOTIFICATION".equals(intent.getAction())) {
            Log.d(TAG, "@@@@@ onStartCommand : delete notification");
            stopForeground(STOP_FOREGROUND_REMOVE);
            stopSelf();
            return START_NOT_STICKY;
        }

        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));

        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("알림 서비스가 실행 중입니다.")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOngoing(true)
                .build();
        startForeground(NOTIFICATION_ID, notification);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
