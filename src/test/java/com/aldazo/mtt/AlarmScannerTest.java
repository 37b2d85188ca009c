package com.aldazo.mtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;

import com.aldazo.mtt.activity.AlarmActivity;
import com.aldazo.mtt.service.AlarmService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;

public class AlarmScannerTest extends AppHost {

    @Test
    public void startAlarmRunsTheServiceUntilTheAppCloses() {
        launch();
        android.startAlarm();
        ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class,
                shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("MTT", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notificationManager).size());

        controller.pause().stop().destroy();
        assertEquals("javascript:nativeDestroyLogout()", js());
        service.withIntent(shadowOf(activity).getNextStartedService()).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(0, shadowOf(notificationManager).size());
    }

    @Test
    public void alarmScreenPlaysTheSoundAndLogsOutOnConfirm() {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        launch();
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, new Intent()
                .putExtra("MSG", "영업이 종료되었습니다").putExtra("ALARM_YN", true).putExtra("ALARMSEQ", 0)).setup().get();
        Dialog dialog = dialog();
        assertEquals("영업이 종료되었습니다", text(dialog, R.id.dialog_message));
        assertTrue(players.get(0).isPlaying());
        click(dialog, R.id.dialog_positive_button);
        assertEquals("javascript:nativeCallLogout()", js());
        assertTrue(alarm.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void alarmScreenOfAnotherSequenceOnlyCloses() {
        launch();
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, new Intent()
                .putExtra("MSG", "새 주문이 있습니다").putExtra("ALARMSEQ", 3)).setup().get();
        click(dialog(), R.id.dialog_positive_button);
        assertTrue(alarm.isFinishing());
        assertNull(js());
    }

    @Test
    public void zebraScanReachesThePageWhileResumed() {
        ShadowBuild.setManufacturer("Zebra Technologies");
        launch();
        activity.sendBroadcast(scan("AB'12\"3"));
        assertEquals("javascript:callbackBarcode(\"AB'12\\\"3\")", js());
        controller.pause();
        activity.sendBroadcast(scan("NEXT"));
        assertEquals("javascript:callbackBarcode(\"AB'12\\\"3\")", js());
    }

    @Test
    public void otherDevicesHaveNoScanner() {
        launch();
        activity.sendBroadcast(scan("AB123"));
        assertNull(js());
    }

    /** What DataWedge sends for a scan, as the README's profile sets it. */
    private static Intent scan(String data) {
        return new Intent("com.aldazo.mtt.ACTION_DATAWEDGE_SCAN").putExtra("com.symbol.datawedge.data_string", data);
    }
}
