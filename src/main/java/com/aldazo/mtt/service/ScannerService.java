package com.aldazo.mtt.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * Zebra(DataWedge) 바코드 스캔 수신
 *
 * - DataWedge 프로필의 Intent 출력: action "com.aldazo.mtt.ACTION_DATAWEDGE_SCAN", 전달 방식 Broadcast
 * - Activity 가 화면에 있는 동안(onResume ~ onPause)만 스캔 값을 받음
 * - 스캔 값은 "com.aldazo.ACTION_BARCODE_SCANNED" (extra "barcodeData") 로 앱 내부에 전달
 */
public class ScannerService {
    private static final String TAG = "ScannerService";

    public static final String ACTION_DATAWEDGE_SCAN = "com.aldazo.mtt.ACTION_DATAWEDGE_SCAN";
    // DataWedge 가 스캔 값을 담는 extra
    public static final String EXTRA_DATAWEDGE_DATA = "com.symbol.datawedge.data_string";

    private final Activity activity;
    private boolean isRegistered = false;

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String barcodeData = intent.getStringExtra(EXTRA_DATAWEDGE_DATA);
            Log.d(TAG, "@@@@@ barcodeData : " + barcodeData);
            if (barcodeData != null) {
                Intent scanIntent = new Intent("com.aldazo.ACTION_BARCODE_SCANNED");
                // 이 앱(MainActivity 의 비공개 리시버)으로만 전달
                scanIntent.setPackage(context.getPackageName());
                scanIntent.putExtra("barcodeData", barcodeData);
                context.sendBroadcast(scanIntent);
            }
        }
    };

    public ScannerService(Activity activity) {
        this.activity = activity;
    }

    public void onResume() {
        if (!isRegistered) {
            // DataWedge 는 다른 앱이므로 EXPORTED 로 등록
            activity.registerReceiver(scanReceiver, new IntentFilter(ACTION_DATAWEDGE_SCAN), Context.RECEIVER_EXPORTED);
            isRegistered = true;
        }
    }

    public void onPause() {
        if (isRegistered) {
            activity.unregisterReceiver(scanReceiver);
            isRegistered = false;
        }
    }

    public void onDestroy() {
        onPause();
    }
}
