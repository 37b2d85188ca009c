package com.aldazo.mtt.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.aldazo.mtt.R;
import com.aldazo.mtt.constant.CommonConstant;
import com.aldazo.mtt.utils.SharedPrefManager;
import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;

import java.nio.charset.Charset;
import java.util.Objects;
import java.util.Set;

/**
 * Zebra 프린터 출력 처리를 담당하는 Activity
 * 
 * 역할:
 * - Zebra SDK를 사용하여 블루투스 프린터 연결 및 출력
 * 
 * 주요 기능:
 * 1. 페어링된 블루투스 디바이스 중 Zebra 프린터 검색 및 자동 연결
 * 2. 출력 데이터를 프린터로 전송하여 출력
 * 3. 프린터 연결 해제
 * 4. 출력 결과를 Intent로 호출한 화면에 전달
 * 
 * 호출 플로우:
 * onCreate() 
 * → findZebraPrinter() 
 * → connectToPrinter() 
 * → print()
 * 
 * 데이터 흐름:
 * - Input: Intent로 전달받은 printdata, Count
 * - Output: Intent에 STATUS("SUCCESS" 또는 "ERROR"), MSG(메시지) 담아서 setResult(RESULT_OK)
 */
public class PrintActivity extends AppCompatActivity implements CommonConstant {
    private static final String TAG = "Zebra_Print";
    
    // Zebra 프린터 MAC 주소
    private String deviceMacAddress = "";
    
    // Zebra 프린터 객체
    private ZebraPrinter printer;
    // 프린터 연결 객체
    private Connection connection;
    // 바코드 데이터 배열
    private String[] barcodeArray = null;
    // 출력할 데이터
    private String printData;
    // 출력할 장수
    private int printCount;

    private TextView txtLoadingMsg01;
    private TextView txtLoadingMsg02;

    /**
     * Activity 생성 시 호출
     * 
     * 처리 순서:
     * 1. Intent에서 printdata, Count 추출
     * 2. "#E"를 ESC(0x1B) "|"로 교체
     * 3. findZebraPrinter() 호출하여 프린터 검색 및 연결
     * 
     * @param savedInstanceState 저장된 인스턴스 상태
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_loading);
        txtLoadingMsg01 = findViewById(R.id.txt_LodingMsg01);
        txtLoadingMsg02 = findViewById(R.id.txt_LodingMsg02);
        
        // printdata is required, and requireNonNull throws if it is missing. "#E" has no regex
        // metacharacters and the replacement bytes contain no '$' or '\', so replaceAll acts as a
        // plain substitution.
        Intent intent = getIntent();

        // 전달받은 출력 데이터 추출
        printData = Objects.requireNonNull(intent.getStringExtra("printdata")).replaceAll("#E", new String(new byte[] { 0x1B, 0x7C }));  // #E를 ESC |로 교체
        // Count arrives as a String extra. A missing or non-numeric value throws
        // NumberFormatException and onCreate fails.
        printCount = Integer.parseInt(intent.getStringExtra("Count"));

        Log.d(TAG, "pData>>"+printData);

        // Zebra 프린터 검색 및 연결 시작
        findZebraPrinter();
    }

    /**
     * Zebra 프린터 검색 및 자동 연결
     * 
     * 처리 순서:
     * 1. 블루투스 어댑터 확인 및 활성화 여부 확인
     * 2. 페어링된 블루투스 디바이스 목록에서 Zebra 프린터 검색
     * 3. 디바이스 이름에 "Zebra", "ZQ", "ZT" 중 하나가 포함되면 Zebra 프린터로 인식
     * 4. MAC 주소를 SharedPrefManager로 저장
     * 5. connectToPrinter() 호출하여 프린터 연결
     */
    private void findZebraPrinter() {
        // 블루투스 매니저에서 어댑터 가져오기
        BluetoothManager bluetoothManager = getSystemService(BluetoothManager.class);
        // getAdapter returns null on devices without Bluetooth, and the check below covers that
        // case.
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

        // 블루투스가 활성화되어 있는지 확인
        if(bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            // 페어링된 디바이스 목록 가져오기
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            // Stays null when no paired name matches. Then nothing is connected, and the error is
            // returned to the caller.
            BluetoothDevice bluetoothDevice = null;

            // 페어링된 디바이스 중 Zebra 프린터 찾기
            for (BluetoothDevice device : pairedDevices) {
                Log.d(TAG, "@@@@@ DEVICE NAME @@@@ : "+device.getName());
                // 디바이스 이름에 "Zebra", "ZQ", "ZT" 중 하나가 포함되어 있으면 Zebra 프린터
                if (device.getName() != null && (device.getName().contains("Zebra") || device.getName().contains("ZQ") || device.getName().contains("ZT"))) {
                    // Matching is a case-sensitive substring test. The first match in the bonded
                    // set wins, so with several printers paired the choice depends on set order.
                    bluetoothDevice = device;
                    deviceMacAddress = device.getAddress();
                    Log.d(TAG, "@@@@@ DEVICE ADDRESS @@@@ : "+deviceMacAddress);
                    break;  // 첫 번째로 찾은 Zebra 프린터 사용
                }
            }

            // 프린터를 찾은 경우
            if(bluetoothDevice != null) {
                // 프린터 MAC 주소 저장
                SharedPrefManager.getInstance(getApplicationContext()).saveString("PRT_ADDR", deviceMacAddress);
                // 프린터 연결 및 출력 시작
                connectToPrinter();

            } else {
                // Zebra 프린터를 찾지 못한 경우
                Toast.makeText(this, "연결된 Zebra 프린터를 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
                handlePrintError(new Exception("연결된 Zebra 프린터를 찾을 수 없습니다."));
                finish();
            }
        } else {
            // 블루투스가 비활성화된 경우
            Toast.makeText(this, "블루투스를 활성화해주세요.", Toast.LENGTH_SHORT).show();
            handlePrintError(new Exception("블루투스를 활성화해주세요."));
            finish();
        }
    }

    /**
     * Synchronous variant that opens the connection on the calling thread. It returns null if the
     * connection is not connected or opening fails.
     */
    private ZebraPrinter connectionPrint(){

        try {

            // 프린터 연결
            connection = new BluetoothConnection(deviceMacAddress);

            // 프린터 연결
            connection.open();


            printer = null;

            if (connection.isConnected()) {
                // Zebra 프린터 객체 생성
                printer = ZebraPrinterFactory.getInstance(connection);

            }

        } catch (Exception e) {
            Log.e(TAG, "프린터 연결 실패: " + e.getMessage());
            // 연결 해제
            disconnectPrinter();

            Toast.makeText(this, "프린터 연결 실패", Toast.LENGTH_SHORT).show();
        }

        return printer;
    }

    private void connectToPrinter() {
        connection = null;
        printer = null;
        // open() blocks on Bluetooth I/O, so connecting runs off the UI thread, and toasts are
        // posted back with runOnUiThread.
        new Thread(() -> {
            try {

                Log.d(TAG, "@@@@@ CONNECTION START @@@@ : ");

                // 프린터 연결
                connection = new BluetoothConnection(deviceMacAddress);

                Log.d(TAG, "@@@@@ CONNECTION ING 1 @@@@ : ");

                connection.open();

                Log.d(TAG, "@@@@@ CONNECTION ING 2 @@@@ : ");

                // If open returns without a live connection, print() is never called and no result
                // is set.
                if (connection.isConnected()) {

                    Log.d(TAG, "@@@@@ printer ING 1 @@@@ : ");

                    // Zebra 프린터 객체 생성
                    printer = ZebraPrinterFactory.getInstance(connection);

                    Log.d(TAG, "@@@@@ printer ING 2 @@@@ : ");

                    // 출력 시작
                    print();
                    Log.d(TAG, "@@@@@ printer END @@@@ : ");

                }

                Log.d(TAG, "@@@@@ CONNECTION END @@@@ : ");


            } catch (Exception e) {
                Log.e(TAG, "프린터 연결 실패: " + e.getMessage());
                // 연결 해제
                disconnectPrinter();
                handlePrintError(e);
                runOnUiThread(() -> {
                    Toast.makeText(this, "프린터 연결 실패", Toast.LENGTH_SHORT).show();
                    finish();
                });
            }
        }).start();
    }

    /**
     * 프린터 출력 실행
     * 
     * 처리 순서:
     * 1. 별도 스레드에서 실행
     * 2. printData를 EUC-KR로 인코딩하여 프린터로 전송
     * 3. 3초 대기
     * 4. 출력 완료 후 성공 메시지를 Intent에 담아서 setResult(RESULT_OK)
     * 5. Activity 종료
     * 6. finally 블록에서 disconnectPrinter() 호출하여 연결 해제
     * 
     * 에러 처리:
     * - 출력 실패 시 STATUS("ERROR") 담아서 setResult(RESULT_OK) 후 Activity 종료
     */
    private void print() {

        // print() starts its own thread, so connectToPrinter's thread ends without waiting for the
        // output.
        new Thread(() -> {
            try {

                Log.d(TAG, "@@@@@ PRINT START @@@@ : ");

                // When printer is null nothing is written, but finally still closes the
                // connection. The text goes out as EUC-KR bytes, and characters outside that
                // charset are replaced by the encoder.
                if (printer != null) {
                    // 데이터를 프린터로 전송 (출력할 장수만큼)
                    byte[] data = printData.getBytes(Charset.forName("EUC-KR"));
                    for (int i = 0; i < printCount; i++) {
                        connection.write(data);
                    }

                    // The connection stays open through the 3-second sleep, and finally closes it
                    // only afterwards.
                    Log.d(TAG, "@@@@@ PRINT ING 1 @@@@ : ");

                    // 3초 대기
                    Thread.sleep(3000);

                    Log.d(TAG, "@@@@@ PRINT ING 2 @@@@ : ");

                    Log.d(TAG, "@@@@@ PRINT ING 3 @@@@ : ");

                    // UI 스레드에서 결과 처리
                    runOnUiThread(() -> {
                        Log.d(TAG, "@@@@@ PRINT ING 4 @@@@ : ");

                        Toast.makeText(this, "출력 완료", Toast.LENGTH_SHORT).show();

                        Log.d(TAG, "@@@@@ PRINT ING 5 @@@@ : ");

                        // 출력 결과 전달
                        Intent intent = new Intent();
                        intent.putExtra("MSG", "정상 출력 되었습니다.");
                        intent.putExtra("STATUS", "SUCCESS");
                        // The result and finish run on the UI thread. The finally on this worker
                        // thread may close the connection before or after they run.
                        setResult(RESULT_OK, intent);

                        Log.d(TAG, "@@@@@ PRINT ING 6 @@@@ : ");

                        // Activity 종료
                        finish();

                        Log.d(TAG, "@@@@@ PRINT END @@@@ : ");
                    });

                }
            } catch (Exception e) {
                Log.e(TAG, "프린터 출력 오류: " + e.getMessage());
                handlePrintError(e);
                runOnUiThread(this::finish);

            }  finally {

                disconnectPrinter();
            }
        }).start();

    }

    /**
     * Failures are also reported with RESULT_OK, so callers must tell success from error by
     * STATUS. MSG is null when the exception has no message. This method only sets the result and
     * does not finish the activity.
     */
    private void handlePrintError(Exception e) {

        String errorMsg = e.getMessage();

        // 오류 메시지를 결과 Intent에 설정
        Intent intent = new Intent();

        Log.d(TAG, "ERRORMSG>>"+errorMsg);

        intent.putExtra("MSG", errorMsg);
        intent.putExtra("STATUS", "ERROR");
        setResult(RESULT_OK, intent);

    }

    /**
     * 프린터 연결 해제
     * 
     * 처리 순서:
     * 1. Connection 객체가 연결 상태인지 확인
     * 2. 연결되어 있으면 connection.close() 호출
     * 
     * 에러 처리:
     * - 연결 해제 실패 시 로그만 출력
     */
    private void disconnectPrinter() {
        try {
            Log.d(TAG, "@@@@@ disconnectPrinter @@@@ : "+ connection.isConnected());

            // Close errors are only logged, so cleanup never throws out of print's finally.
            if (connection != null && connection.isConnected()) {
                connection.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "프린터 연결 해제 오류: " + e.getMessage());
        }
    }

}
