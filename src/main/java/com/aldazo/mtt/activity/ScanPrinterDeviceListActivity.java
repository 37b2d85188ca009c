package com.aldazo.mtt.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.aldazo.mtt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 블루투스 프린터 선택 Activity
 *
 * 주요 기능:
 * 1. 페어링된 기기 목록 표시
 * 2. 검색 버튼 클릭 시 주변 기기 검색 (BluetoothDevice.ACTION_FOUND), 기기별 한 번만 추가
 * 3. 기기 선택 시 DEVICE_NAME, DEVICE_MAC_ADDR 를 담아 RESULT_OK 로 종료
 *
 * 선택 없이 닫으면 RESULT_CANCELED
 */
public class ScanPrinterDeviceListActivity extends AppCompatActivity {
    private static final String TAG = "ScanPrinterDeviceList";

    private BluetoothAdapter bluetoothAdapter;

    // 목록 행과 같은 순서의 기기
    private final List<BluetoothDevice> pairedDevices = new ArrayList<>();
    private final List<BluetoothDevice> newDevices = new ArrayList<>();
    private ArrayAdapter<String> pairedDevicesAdapter;
    private ArrayAdapter<String> newDevicesAdapter;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null && !newDevices.contains(device)) {
                    Log.d(TAG, "@@@@@ ACTION_FOUND : " + device.getAddress());
                    newDevices.add(device);
                    newDevicesAdapter.add(getDeviceText(device));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_printer_device_list);

        // 기기를 선택하지 않고 닫으면 취소
        setResult(RESULT_CANCELED);

        bluetoothAdapter = getSystemService(BluetoothManager.class).getAdapter();

        pairedDevicesAdapter = new ArrayAdapter<>(this, R.layout.item_device_name);
        newDevicesAdapter = new ArrayAdapter<>(this, R.layout.item_device_name);

        ListView pairedListView = findViewById(R.id.paired_devices);
        pairedListView.setAdapter(pairedDevicesAdapter);
        pairedListView.setOnItemClickListener((parent, view, position, id) -> selectDevice(pairedDevices.get(position)));

        ListView newListView = findViewById(R.id.new_devices);
        newListView.setAdapter(newDevicesAdapter);
        newListView.setOnItemClickListener((parent, view, position, id) -> selectDevice(newDevices.get(position)));

        // 페어링된 기기 목록
        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
            pairedDevices.add(device);
            pairedDevicesAdapter.add(getDeviceText(device));
        }

        registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));

        Button scanButton = findViewById(R.id.button_scan);
        scanButton.setOnClickListener(view -> {
            // 검색 중이면 취소 후 다시 검색
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            bluetoothAdapter.startDiscovery();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bluetoothAdapter.cancelDiscovery();
        unregisterReceiver(receiver);
    }

    private void selectDevice(BluetoothDevice device) {
        bluetoothAdapter.cancelDiscovery();

        Intent intent = new Intent();
        intent.putExtra("DEVICE_NAME", device.getName());
        intent.putExtra("DEVICE_MAC_ADDR", device.getAddress());
        setResult(RESULT_OK, intent);
        finish();
    }

    private static String getDeviceText(BluetoothDevice device) {
        return device.getName() + "\n" + device.getAddress();
    }
}
