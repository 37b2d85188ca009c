/*
 * Hosts a web front end in a WebView and links it to device features: Bluetooth printing, gallery
 * and camera images, location, custom dialogs, alarms, barcode broadcasts and runtime permissions.
 * Page script calls @JavascriptInterface methods on the object exposed as "Android", and results
 * return by evaluating global JavaScript functions such as callbackPrint, callbackGallery,
 * callbackCamera and callbackGetCurrentLocation. Gallery, camera and print requests each store a
 * callback id and a busy flag, launch another activity through an ActivityResultLauncher, and
 * clear that state when the result comes back. Printer name and address, the device id and the app
 * version are shared with the page through SharedPrefManager. onCreate sets up the location
 * client, Bluetooth adapter, broadcast receiver and WebView settings before loading the page,
 * because bridge calls and broadcasts depend on them.
 */
package com.aldazo.mtt.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.OnTokenCanceledListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.aldazo.mtt.R;
import com.aldazo.mtt.dialog.CustomConfirmDialog;
import com.aldazo.mtt.dialog.CustomThreeBtnDialog;
import com.aldazo.mtt.model.CustomConfirmDialogMessage;
import com.aldazo.mtt.model.CustomDialogMessage;
import com.aldazo.mtt.model.ImageData;
import com.aldazo.mtt.service.AlarmService;
import com.aldazo.mtt.service.ScannerService;
import com.aldazo.mtt.utils.ImageUtils;
import com.aldazo.mtt.utils.SharedPrefManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launchers are field initializers because registerForActivityResult must be called before the
 * activity reaches STARTED. The one registered inside onCreate also meets that rule.
 */
public class MainActivity extends AppCompatActivity {

    private final String TAG = "MainActivity";

    /**
     * Start page loaded in onCreate, and the origin that isAppOrigin compares against. Only links
     * with the same scheme, host and port stay inside the WebView; all other links go to an
     * external app.
     */
    private static final String APP_URL = "https://app.example";

    /**
     * Set by the first back press on a root page. A delayed task clears it after 2000 ms, so a
     * second press within that window logs out and exits.
     */
    private boolean backPressedOnce = false;
    /**
     * Created without a Looper argument, so it binds to the thread that constructs the activity,
     * which is the main thread. Its only use is the back-press reset.
     */
    private Handler handler = new Handler();
    /**
     * Set just before the system app settings screen opens, so that onResume re-checks permissions
     * once on return and then clears the flag.
     */
    private boolean checkPermissionFromAppInfo = false;

    private BroadcastReceiver broadcastReceiver;

    /**
     * Busy flags for the gallery, print and camera requests. While one is set, a second request of
     * the same kind is refused with a toast. The matching launcher callbacks clear the flag
     * together with its callback id.
     */
    private Boolean isGalleryOpen = false;
    private Boolean isPrinting = false;
    private Boolean isCameraOpen = false;

    /**
     * Id from the page's openCamera request, passed back to callbackCamera. It is null while no
     * camera request is pending.
     */
    private String cameraCallbackId;

    /**
     * Created only when Build.MANUFACTURER matches one of the two strings tested in onCreate. It
     * stays null on other devices, which is why every lifecycle forward checks it for null.
     */
    private ScannerService scannerService = null;

    /**
     * getAdapter returns null on devices without Bluetooth. searchPrintDevice and the
     * enable-Bluetooth dialogs check for this.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Launches the system request to turn Bluetooth on. Its result is only logged, so the user
     * must tap print or search again afterwards.
     */
    private ActivityResultLauncher<Intent> activityResultLauncher;
    /**
     * Set only when PrintActivity is actually launched. printLauncher clears it whatever the
     * result.
     */
    private String printCallbackId;
    private String galleryCallbackId;
    /**
     * Request code that onRequestPermissionsResult matches to recognise answers to
     * requestPermissions.
     */
    public static final int REQUEST_PERMISSION = 1001;
    /**
     * All entries must be granted for hasPermissions to return true. The whole array is requested
     * as one batch.
     */
    private final String[] permissions = {
            Manifest.permission.VIBRATE,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.CAMERA,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE,
            Manifest.permission.ACCESS_MEDIA_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS
    };

    /**
     * Null until onCreate runs findViewById. Every path that sends results to the page evaluates
     * JavaScript on this view.
     */
    private WebView webView = null;
    /**
     * Reference coordinates sent with openCamera. They stay at 0,0 when the page gave none, and
     * the camera callback reads that as "no reference".
     */
    private Location cameraCustomerLocation;
    /**
     * Content URI that the camera app writes the photo to. cameraLauncher reads the bitmap from it
     * and then deletes it.
     */
    private Uri cameraPhotoUri;

    /**
     * Receives the printer chosen in ScanPrinterDeviceListActivity. On RESULT_OK with both
     * DEVICE_NAME and DEVICE_MAC_ADDR present, the pair is saved under PRT_NAME and PRT_ADDR,
     * which printData later matches against bonded devices, and the page gets
     * callbackSearchPrinter('connected'). Any other outcome sends 'fail' to the same function.
     */
    private final ActivityResultLauncher<Intent> deviceListScanLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            String deviceName = data.getStringExtra("DEVICE_NAME");
                            String deviceMacAddress = data.getStringExtra("DEVICE_MAC_ADDR");
                            if (deviceName != null && deviceMacAddress != null) {
                                SharedPrefManager.getInstance(this).saveString("PRT_NAME", deviceName);
                                SharedPrefManager.getInstance(this).saveString("PRT_ADDR", deviceMacAddress);
                                Toast.makeText(this, "연결된 장비 : " + deviceName, Toast.LENGTH_SHORT) .show();
                                callJavaScriptFunction("callbackSearchPrinter", "connected");
                                Log.d(TAG, "@@@@@ PRINT_DEVICE_NAME : " + SharedPrefManager.getInstance(this).getString("PRT_NAME", ""));
                                Log.d(TAG, "@@@@@ PRINT_MAC_ADDRESS : " + SharedPrefManager.getInstance(this).getString("PRT_ADDR", ""));
                            } else {
                                callJavaScriptFunction("callbackSearchPrinter", "fail");
                                Log.e(TAG, "@@@@@ deviceListScanLauncher : deviceName == null || deviceMacAddress == null");
                            }
                        } else {
                            callJavaScriptFunction("callbackSearchPrinter", "fail");
                            Log.e(TAG, "@@@@@ deviceListScanLauncher : result.getResultCode() : " + result.getResultCode());
                        }
                    });

    /**
     * Runs on return from PrintActivity. Only a RESULT_OK that carries data reports to the page,
     * as callbackPrint(id, MSG, STATUS). The busy flag and id are reset on every return, so a
     * cancelled print can be retried, but the page is not told about the cancel.
     */
    private ActivityResultLauncher<Intent> printLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                            Intent data = result.getData();
                            String resultMessage = data.getStringExtra("MSG");
                            String statusValue = data.getStringExtra("STATUS");

                            Toast.makeText(this,resultMessage,Toast.LENGTH_SHORT).show();

                            callJavaScriptFunction("callbackPrint",printCallbackId,resultMessage,statusValue);
                        }

                        isPrinting = false;
                        printCallbackId = null;
                    }
            );

    /**
     * On success, handleImageResult builds the gallery callback and sends it. A cancel sends
     * nothing to the page. The flag and id are also reset here, after displayImagesInWebView has
     * already used and cleared them.
     */
    private final ActivityResultLauncher<Intent> imagePickerLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                            Intent data = result.getData();
                            handleImageResult(data);
                        }
                        isGalleryOpen = false;
                        galleryCallbackId = null;
                    }
            );

    /**
     * Handles the photo the camera app wrote to cameraPhotoUri. It decodes the bitmap, saves a
     * copy through ImageUtils, and turns the saved copy into base64 plus a file name. It then sets
     * isWithinRange: with a nonzero reference location it compares against the device's last known
     * fix, otherwise it sends 'false'.
     */
    private final ActivityResultLauncher<Intent> cameraLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            try {
                                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), cameraPhotoUri);

                                if (bitmap != null) {
                                    Uri imageUri = ImageUtils.saveImageToExternalStorage(this, bitmap,cameraPhotoUri);
                                    // A null URI means the copy could not be saved. The request
                                    // then ends with cleared state and no page callback.
                                    if(imageUri != null){
                                        final String base64Image = ImageUtils.getBase64FromURI(this, imageUri);
                                        final String fileName = ImageUtils.getFileNameFromURI(this, imageUri);
                                        // Both coordinates must be nonzero for the reference to
                                        // count. startCamera stores 0 for a missing coordinate, so
                                        // a request without coordinates lands in the else branch
                                        // and reports 'false'.
                                        if(cameraCustomerLocation != null && cameraCustomerLocation.getLatitude() != 0 && cameraCustomerLocation.getLongitude() != 0){
                                            getDeviceLocation(new LocationCallback() {
                                                @Override
                                                public void onLocationResult(Location imageLocation) {
                                                    Log.d("Location", "Latitude: " + imageLocation.getLatitude() + ", Longitude: " + imageLocation.getLongitude());
                                                    float distance = cameraCustomerLocation.distanceTo(imageLocation); // 둘 간의 거리 (미터 단위)

                                                    String isWithinRange;
                                                    // Up to 10000 m counts as in range. For example, a
                                                    // photo taken 2,500 m from the reference gives
                                                    // 'true', and one taken 12,000 m away gives 'false'.
                                                    // The image is sent in both cases; only the flag
                                                    // differs.
                                                    if (distance <= 10000) {
                                                        isWithinRange = "true";
                                                        if (base64Image != null && fileName != null) {
                                                            cameraCallBack(base64Image,fileName,isWithinRange);
                                                        }
                                                    } else {
                                                        isWithinRange = "false";
                                                        if (base64Image != null && fileName != null) {
                                                            cameraCallBack(base64Image,fileName,isWithinRange);
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onLocationError(String errorMessage) {
                                                    Log.e("Location Error", errorMessage);
                                                    isCameraOpen = false;
                                                    cameraCallbackId = null;
                                                }
                                            });
                                        }else{
                                            if (base64Image != null && fileName != null) {
                                                cameraCallBack(base64Image,fileName,"false");
                                            } else {
                                                isCameraOpen = false;
                                                cameraCallbackId = null;
                                            }
                                        }
                                    } else {
                                        isCameraOpen = false;
                                        cameraCallbackId = null;
                                    }
                                    // Runs as soon as the asynchronous location request has
                                    // started, not when it finishes. The location callbacks only
                                    // use the base64 and file name already computed from the saved
                                    // copy, so removing the capture file here does not affect
                                    // them.
                                    getContentResolver().delete(cameraPhotoUri, null, null);
                                    cameraPhotoUri = null;
                                } else {
                                    Toast.makeText(this, "이미지 캡처 실패", Toast.LENGTH_SHORT).show();
                                    Log.e(TAG, "@@@@@ cameraLauncher : bitmap == null : ");
                                    isCameraOpen = false;
                                    cameraCallbackId = null;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(this, "이미지 로드 실패", Toast.LENGTH_SHORT).show();
                                isCameraOpen = false;
                                cameraCallbackId = null;
                            }
                        }else {
                            // Covers a cancel or failure in the camera app. The reserved output
                            // URI is removed if one exists, and the busy state is cleared without
                            // calling the page.
                            if (cameraPhotoUri != null) {
                                getContentResolver().delete(cameraPhotoUri, null, null);
                                cameraPhotoUri = null;
                            }
                            isCameraOpen = false;
                            cameraCallbackId = null;
                        }
                    }
            );

    public class WebAppInterface {
        /**
         * The activity itself, used here for toasts, preferences and dialogs.
         */
        private Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        // JavaScript에서 호출할 수 있는 메소드는 @JavascriptInterface를 붙여야 합니다.
        @JavascriptInterface
        public void showToast(String msg) {
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        }

        /**
         * Lets the page read and write the same preference store the native side uses. Values
         * saved natively, such as SSAID, APP_VERSION, PRT_NAME and PRT_ADDR, can therefore be read
         * from script.
         */
        @JavascriptInterface
        public void savePrefString(String key, String str){
            SharedPrefManager.getInstance(mContext).saveString(key, str);
        }

        /**
         * Passes "" as the default for a missing key.
         */
        @JavascriptInterface
        public String getPrefString(String key){
            return SharedPrefManager.getInstance(mContext).getString(key, "");
        }

        /**
         * The result arrives later, through callbackSearchPrinter sent by deviceListScanLauncher.
         */
        @JavascriptInterface
        public void searchPrinter() {
            searchPrintDevice();
        }

        /**
         * Expects JSON with a base64 printData, count and callbackId; printData describes how it
         * is handled.
         */
        @JavascriptInterface
        public void startPrint(String data) {
            printData(data);
        }

        /**
         * Expects JSON such as {"callbackId":"g1","maxCount":3}. Without maxCount, up to 5 images
         * are allowed. The answer comes back through callbackGallery.
         */
        @JavascriptInterface
        public void openGallery(String data) {
            JsonObject jsonElement = new Gson().fromJson(data, JsonObject.class);
            if(isGalleryOpen){
                Log.d(TAG, "@@@@@ openGallery : Gallery is already in progress");
                Toast.makeText(mContext,"갤러리가 실행 중 입니다.", Toast.LENGTH_SHORT).show();
                return;
            }
            isGalleryOpen = true;
            galleryCallbackId = jsonElement.get("callbackId").getAsString();
            int maxCount = jsonElement.has("maxCount") ? jsonElement.get("maxCount").getAsInt() : 5; // 기본값 5

            // ImageSelectionActivity receives MAX_COUNT, and handleImageResult reads the picks
            // back from the selectedImages extra. The Intent is wrapped in a chooser titled for
            // image selection.
            Intent intent = new Intent(MainActivity.this, ImageSelectionActivity.class);
            intent.putExtra("MAX_COUNT", maxCount);
            Intent chooser = Intent.createChooser(intent, "이미지 선택");

            imagePickerLauncher.launch(chooser);
        }

        /**
         * Hands the request to startCamera on the main thread. The result arrives later through
         * callbackCamera.
         */
        @JavascriptInterface
        public void openCamera(String data) {
            runOnUiThread(() -> {
                startCamera(data);
            });
        }

        /**
         * Opens the URL outside the WebView with ACTION_VIEW. startActivity throws
         * ActivityNotFoundException if no app can handle it.
         */
        @JavascriptInterface
        public void openUrl(String url) {
          openUrlInDefaultBrowser(url);
        }

        /**
         * Expects JSON that maps to CustomDialogMessage: callbackId, title, contents and three
         * button names. The dialog cannot be closed with back. A button press calls
         * callbackCustomDialog with '0', '1' or '2' for the first, second or third button.
         */
        @JavascriptInterface
        public void showCustomDialog(String data) {
            runOnUiThread(() -> {
                try {
                    Gson gson = new Gson();
                    CustomDialogMessage dialogMessage = gson.fromJson(data, CustomDialogMessage.class);
                    String callbackId = dialogMessage.getCallbackId();
                    String title = dialogMessage.getTitle();
                    String message = dialogMessage.getContents();
                    String text1 = dialogMessage.getFirstButtonName();
                    String text2 = dialogMessage.getSecondButtonName();
                    String text3 = dialogMessage.getThirdButtonName();

                    CustomThreeBtnDialog dialog = new CustomThreeBtnDialog(mContext, title, message, text1, text2, text3, new CustomThreeBtnDialog.CustomDialogListener() {
                        @Override
                        public void onFirstClick() {
                            sendResultToJs(callbackId, "0"); // 버튼 1 클릭 시 "0" 전송
                        }

                        @Override
                        public void onSecondClick() {
                            sendResultToJs(callbackId, "1"); // 버튼 2 클릭 시 "1" 전송
                        }

                        @Override
                        public void onThirdClick() {
                            sendResultToJs(callbackId, "2"); // 버튼 3 클릭 시 "2" 전송
                        }
                    });

                    dialog.setCancelable(false); // 뒤로가기 버튼으로 닫히지 않도록 설정
                    dialog.show();
                }catch (JsonSyntaxException e){
                    e.printStackTrace();
                    Log.e(TAG, "Invalid JSON format: " + data);
                }
            });
        }

        /**
         * Starts AlarmService as a foreground service. The platform requires that service to call
         * startForeground shortly after it starts.
         */
        @JavascriptInterface
        public void startAlarm() {
            startAlarmService();
        }

        /**
         * Expects {"callbackId":...}. The answer comes back through callbackGetCurrentLocation
         * from requestCurrentLocation.
         */
        @JavascriptInterface
        public void getCurrentLocation(String data) {
            JsonObject jsonElement = new Gson().fromJson(data, JsonObject.class);
            String callbackId = jsonElement.get("callbackId").getAsString();
            requestCurrentLocation(callbackId);
        }
        /**
         * ImageUtils decides which photos count as old.
         */
        @JavascriptInterface
        public void deleteOldPhotos(){
            ImageUtils.deleteOldPhotos(mContext);
        }

        /**
         * Compares the installed versionName with the version string from the page, using
         * isAppVersionLessThan. When the installed one is lower, a non-cancelable dialog offers
         * one button that closes the activity. An equal or higher installed version does nothing.
         */
        @JavascriptInterface
        public void checkAppVersion(String version) throws PackageManager.NameNotFoundException {
            if(isAppVersionLessThan(version)){
                CustomConfirmDialog dialog = new CustomConfirmDialog(
                        MainActivity.this,
                        "info",
                        "",
                        "새로운 버전이 존재하여 프로그램이 종료 됩니다.\n(경로 : 앱상자 → Market → 샘플 앱)",
                        "확인",
                        "",
                        new CustomConfirmDialog.CustomDialogListener() {
                            @Override
                            public void onPositiveClick() {
                                finish();
                            }

                            @Override
                            public void onNegativeClick() {
                            }
                        });
                dialog.setCancelable(false); // 뒤로가기 버튼으로 닫히지 않도록 설정
                dialog.show();
            }
        }

        // 스캔시 진동 알림
        @JavascriptInterface
        public void vibration(){
            // Vibrates once for 500 ms at amplitude 255, the highest value
            // VibrationEffect.createOneShot accepts.
            VibratorManager vibratorManager = (VibratorManager) getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
            if (vibratorManager != null) {
                Vibrator vibrator = vibratorManager.getDefaultVibrator();

                if (vibrator.hasVibrator()) {
                    VibrationEffect vibrationEffect = VibrationEffect.createOneShot(500, 255);
                    vibrator.vibrate(vibrationEffect);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before findViewById on the WebView further down.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 안드로이드 ID(영구적 고유값) 값 얻기
        String androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.d(TAG, "@@@@@ SSAID Settings.Secure.ANDROID_ID : " + androidId);
        // Saved as SSAID so the page can read the device id back through getPrefString.
        SharedPrefManager.getInstance(this).saveString("SSAID", androidId);

        PackageInfo info = null;
        try {
            // The lookup is for this app's own package. The versionName is saved as APP_VERSION
            // for the page.
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        SharedPrefManager.getInstance(this).saveString("APP_VERSION", info.versionName);

        Window window = MainActivity.this.getWindow();
        int color = ContextCompat.getColor(MainActivity.this, R.color.red);
        window.setStatusBarColor(color);

        // 화면 방향을 현재 방향으로 고정
        MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        BluetoothManager bluetoothManager = getSystemService(BluetoothManager.class);
        // getAdapter returns null when the device has no Bluetooth support.
        bluetoothAdapter = bluetoothManager.getAdapter();

        // Shared by getDeviceLocation, which uses the cached fix for the camera range check, and
        // requestCurrentLocation, which asks for a fresh fix for the page.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        Log.d(TAG, "Bluetooth enabled by user");
                    } else {
                        Log.d(TAG, "Bluetooth enabling was cancelled");
                    }
                }
        );

        // Handles two broadcasts. The logout action calls the page's nativeCallLogout. The barcode
        // action forwards barcodeData to callbackBarcode after passing it through
        // JSONObject.quote, so quotes and backslashes in scanned text reach script as one string
        // literal; for example, ab"c becomes "ab\"c".
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.aldazo.ACTION_LOGOUT".equals(action)) {
                    callWebviewLogout();
                }else if ("com.aldazo.ACTION_BARCODE_SCANNED".equals(action)) {
                    String barcodeData = intent.getStringExtra("barcodeData");
                    if (barcodeData != null) {
                        // WebView를 통해 JavaScript 호출 (스캔 값은 문자열 리터럴로 이스케이프)
                        webView.evaluateJavascript("javascript:callbackBarcode(" + JSONObject.quote(barcodeData) + ")", null);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.aldazo.ACTION_LOGOUT");
        filter.addAction("com.aldazo.ACTION_BARCODE_SCANNED");

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent by this app's own components.
        // onDestroy unregisters the receiver.
        registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        // Permissions are requested before the page loads, but loading does not wait for the
        // answer. The result arrives in onRequestPermissionsResult.
        if (!hasPermissions()) {
            requestPermissions();
        }

        // 제조사가 Zebra인지 확인
        if (Build.MANUFACTURER.contains("Zebra Technologies") || Build.MANUFACTURER.contains("Motorola Solutions")) {
            // The scanner service then receives onResume, onPause and onDestroy forwarded from
            // this activity.
            scannerService = new ScannerService(this);
        }

        webView = findViewById(R.id.webView);
        webviewSetting();
        // The cache is cleared here and webviewSetting sets LOAD_NO_CACHE, so the page is fetched
        // from the network at each start.
        webView.clearCache(true);
        webView.loadUrl(APP_URL);
    }
    // Activity 종료 시 로그아웃 처리
    @Override
    protected void onDestroy() {
        // Asks the page to run nativeDestroyLogout, and sends ACTION_DELETE_NOTIFICATION to
        // AlarmService with a plain startService.
        super.onDestroy();
        // Pairs with registerReceiver in onCreate. Leaving the receiver registered would keep the
        // destroyed activity referenced.
        unregisterReceiver(broadcastReceiver);
        if(scannerService != null) scannerService.onDestroy();
        callJavaScriptFunction("nativeDestroyLogout");
        Intent intent = new Intent(this, AlarmService.class);
        intent.setAction("com.aldazo.ACTION_DELETE_NOTIFICATION");
        startService(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only true after a return from the settings screen opened by showSettingPermissionDialog.
        // A permission that is still missing sends the flow back into requestPermissions.
        if (checkPermissionFromAppInfo) {
            checkPermissionFromAppInfo = false; // 초기화
            if (!hasPermissions()) {
                requestPermissions();
            } else {
                Toast.makeText(this, "권한 확인 완료", Toast.LENGTH_SHORT).show();
            }
        }
        if(scannerService != null) scannerService.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(scannerService != null) scannerService.onPause();
    }

    private void startAlarmService() {
        Intent serviceIntent = new Intent(this, AlarmService.class);
        startForegroundService(serviceIntent);
    }

    /**
     * Wires the bridge, navigation rules, JavaScript dialog handling and page settings. It must
     * run before loadUrl, because addJavascriptInterface only takes effect for pages loaded
     * afterwards.
     */
    private void webviewSetting(){
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
            }
        });

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                if (isAppOrigin(uri)) {
                    view.loadUrl(uri.toString());
                } else {
                    try {
                        openUrlInDefaultBrowser(uri.toString());
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "No activity to open url: " + uri, e);
                    }
                }
                return true;
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // No prompt is shown to the user; the load just stops.
                handler.cancel(); // 인증서 오류 시 로드 중단
            }
        });

        // 웹뷰에 기본 알람 변경 커스텀 다이얼로그
        webView.setWebChromeClient(new WebChromeClient() {
            // Replaces window.alert with CustomConfirmDialog. A message that parses as JSON is
            // read as CustomConfirmDialogMessage, with defaults for a null type, title or button
            // name; plain text gets a fixed title and one button. Returning true tells the WebView
            // that this handler completes the JsResult, so the script stays blocked until confirm
            // or cancel is called.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // A finishing or destroyed activity cannot show a window, so the result is
                // cancelled at once to unblock the script.
                if (!isFinishing() && !isDestroyed()) {
                    // JSON 데이터인지 확인
                    if (isJSONValid(message)) {
                        try {
                            // JSON 데이터 파싱
                            Gson gson = new Gson();
                            CustomConfirmDialogMessage dialogMessage = gson.fromJson(message, CustomConfirmDialogMessage.class);

                            // 다이얼로그 타입 설정
                            String type = dialogMessage.getType() != null ? dialogMessage.getType() : "";

                            // 제목 설정
                            String title = dialogMessage.getTitle() != null ? dialogMessage.getTitle() : "확인";

                            // 메시지 설정
                            String dialogContents = dialogMessage.getContents();

                            // 확인 버튼 이름 설정
                            String positiveButtonText = dialogMessage.getPositiveName() != null ? dialogMessage.getPositiveName() : "확인";

                            CustomConfirmDialog dialog = new CustomConfirmDialog(
                                    MainActivity.this,
                                    type,
                                    title,
                                    dialogContents,
                                    positiveButtonText,
                                    "",
                                    new CustomConfirmDialog.CustomDialogListener() {
                                        @Override
                                        public void onPositiveClick() {
                                            // The negative listener does nothing, so only the
                                            // positive button completes the alert.
                                            result.confirm();
                                        }

                                        @Override
                                        public void onNegativeClick() {
                                        }
                                    });
                            dialog.setCancelable(false);
                            dialog.show();

                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            // JSON 파싱 오류 처리
                            result.cancel();
                        }
                    } else {
                        // 일반 문자열 데이터인 경우 다이얼로그 실행
                        CustomConfirmDialog dialog = new CustomConfirmDialog(
                                MainActivity.this,
                                "알림",
                                message,
                                "확인",
                                "",
                                new CustomConfirmDialog.CustomDialogListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        result.confirm();
                                    }

                                    @Override
                                    public void onNegativeClick() {
                                    }
                                });
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                } else {
                    // Activity가 종료된 상태에서는 다이얼로그 실행 방지
                    result.cancel();
                }
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                if (!isFinishing() && !isDestroyed()) {
                    // JSON 데이터인지 확인
                    if (isJSONValid(message)) {
                        try {
                            // JSON 데이터 파싱
                            Gson gson = new Gson();
                            CustomConfirmDialogMessage dialogMessage = gson.fromJson(message, CustomConfirmDialogMessage.class);

                            // 다이얼로그 타입 설정
                            String type = dialogMessage.getType() != null ? dialogMessage.getType() : "";

                            // 제목 설정
                            String title = dialogMessage.getTitle() != null ? dialogMessage.getTitle() : "확인";

                            // 메시지 설정
                            String dialogContents = dialogMessage.getContents();

                            // 확인 버튼 이름 설정
                            String positiveButtonText = dialogMessage.getPositiveName() != null ? dialogMessage.getPositiveName() : "확인";

                            // 취소 버튼 이름 설정
                            String negativeButtonText = dialogMessage.getNegativeName() != null ? dialogMessage.getNegativeName() : "취소";

                            CustomConfirmDialog dialog = new CustomConfirmDialog(
                                    MainActivity.this,
                                    type,
                                    title,
                                    dialogContents,
                                    positiveButtonText,
                                    negativeButtonText,
                                    new CustomConfirmDialog.CustomDialogListener() {
                                        @Override
                                        public void onPositiveClick() {
                                            result.confirm();
                                        }

                                        @Override
                                        public void onNegativeClick() {
                                            result.cancel();
                                        }
                                    });
                            dialog.setCancelable(false);
                            dialog.show();

                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            // JSON 파싱 오류 처리
                            result.cancel();
                        }
                    } else {
                        // 일반 문자열 데이터인 경우 다이얼로그 실행
                        CustomConfirmDialog dialog = new CustomConfirmDialog(
                                MainActivity.this,
                                "확인",
                                message,
                                "확인",
                                "취소",
                                new CustomConfirmDialog.CustomDialogListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        result.confirm();
                                    }

                                    @Override
                                    public void onNegativeClick() {
                                        result.cancel();
                                    }
                                });
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                } else {
                    // Activity가 종료된 상태에서는 다이얼로그 실행 방지
                    result.cancel();
                }
                return true;
            }


        });

        // 레이아웃 최적화
        webView.getSettings().setLoadWithOverviewMode(true);        // 디바이스 화면에 맞게 페이지가 적용됩니다. 일부 페이지가 줌허용되어 있지않다면 웹페이지가 작게 표시될 수 있습니다.
        webView.getSettings().setUseWideViewPort(true);             // html 의 viewport를 지원합니다.
        webView.getSettings().setSupportZoom(false);                // 줌 사용 여부
        webView.getSettings().setBuiltInZoomControls(false);        // 줌 컨트롤을 기기로 조작할지 여부 (supportZoom 값이 true여야 합니다.)
        // Required for the page's scripts and for the Android bridge object to be reachable from
        // them.
        webView.getSettings().setJavaScriptEnabled(true);
        // Enables localStorage and sessionStorage for the page.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setTextZoom(100);                     // html의 font-size 변경 허용 비율(%) text-zoom 값에 종속된다.
        // Together with clearCache in onCreate, this means no HTTP cache is used.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null); // 하드웨어 가속을 위해 캔버스를 지정함.
    }

    /**
     * Compares dot-separated numeric parts from left to right, padding the shorter version with
     * zeros. For example, installed 1.2 against 1.2.1 compares 1=1, then 2=2, then 0<1, and
     * returns true. 1.10 against 1.9 returns false because 10>9. Equal versions fall through to
     * false. A non-numeric part makes Integer.parseInt throw NumberFormatException, which is not
     * caught here.
     */
    private boolean isAppVersionLessThan(String versionString) {
        PackageManager packageManager = this.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            String appVersionName = packageInfo.versionName;

            Log.d(TAG, "VersionCheck :: DB에 등록된 버전 : " + versionString + " // 현재 앱 버전 : " + appVersionName);

            String[] appVersionParts = appVersionName.split("\\.");
            String[] versionParts = versionString.split("\\.");

            for (int i = 0; i < Math.max(appVersionParts.length, versionParts.length); i++) {
                int appVersionPart = (i < appVersionParts.length) ? Integer.parseInt(appVersionParts[i]) : 0;
                int versionPart = (i < versionParts.length) ? Integer.parseInt(versionParts[i]) : 0;

                if (appVersionPart < versionPart) {
                    return true; // 앱 버전이 비교 버전보다 낮음
                } else if (appVersionPart > versionPart) {
                    return false; // 앱 버전이 비교 버전보다 높음
                }
            }
            // 모든 부분이 같으면 같은 버전
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;

    }

    private void sendResultToJs(String callbackId, String result) {
        // Builds callbackCustomDialog('id', 'n'). Both values are placed between single quotes as
        // they are, so the callback id must not contain a single quote.
        String jsCode = String.format("javascript:%s('%s', '%s')", "callbackCustomDialog", callbackId, result);
        webView.evaluateJavascript(jsCode, null);
    }

    /**
     * Stops at the first permission that is not granted and logs it. For example, if only CAMERA
     * is missing, the loop logs CAMERA and returns false, and the caller then requests the whole
     * array again.
     */
    private boolean hasPermissions() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "Permissions : " + permission);
                return false;
            }
        }
        return true;
    }

    private void requestPermissions() {
        // The full array is requested. Permissions that are already granted come back granted
        // without a prompt.
        ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles the answer to requestPermissions. An empty grantResults means the request was
        // interrupted; it is treated as a cancel, and the activity finishes. A toast appears only
        // when every entry is granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            if (grantResults.length == 0) {
                Toast.makeText(this, "권한 요청이 취소되었습니다.", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            for(int result : grantResults){
                // At the first denial: if any denied permission has no rationale to show, the
                // user is sent to app settings. Otherwise the request is repeated after an
                // explanation.
                if (result != PackageManager.PERMISSION_GRANTED) {
                    // 설명 없이 다시 요청할 수 없는 권한이 있으면 앱 정보 화면으로 이동하여 수동 권한 설정 요청
                    for (int i = 0; i < permissions.length; i++) {
                        // grantResults and permissions are parallel arrays, so index i pairs each
                        // result with its permission name.
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                            showSettingPermissionDialog();
                            return;
                        }
                    }
                    showPermissionDialog();  // 설명과 함께 권한 요청 다시 시도
                    return;
                }
            }
            Toast.makeText(this, "모든 권한이 확인되었습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Retry loop. The positive button requests again, which comes back here through
     * onRequestPermissionsResult; the negative button finishes the activity. The dialog is not
     * cancelable, so the user must choose one of the two.
     */
    private void showPermissionDialog() {
        CustomConfirmDialog dialog = new CustomConfirmDialog(
                this,
                "권한 요청",
                "앱 기능을 사용하려면 권한이 필요합니다. \n다시 버튼 클릭 후 권한을 허용해 주세요.",
                "다시",
                "종료",
                new CustomConfirmDialog.CustomDialogListener() {
                    @Override
                    public void onPositiveClick() {
                        requestPermissions();
                    }

                    @Override
                    public void onNegativeClick() {
                        finish();
                    }
                });
        dialog.setCancelable(false); // 뒤로가기 버튼으로 닫히지 않도록 설정
        dialog.show();
    }

    private void showSettingPermissionDialog() {
        CustomConfirmDialog dialog = new CustomConfirmDialog(
                this,
                "권한 요청",
                "앱 기능을 사용하려면 권한이 필요합니다. \n설정으로 이동하여 수동으로 권한을 허용해 주세요.",
                "설정으로 이동",
                "종료",
                new CustomConfirmDialog.CustomDialogListener() {
                    @Override
                    public void onPositiveClick() {
                        // Set before leaving for settings, so that onResume re-checks on return.
                        checkPermissionFromAppInfo = true;
                        openAppInfo();
                    }

                    @Override
                    public void onNegativeClick() {
                        finish();
                    }
                });
        dialog.setCancelable(false); // 뒤로가기 버튼으로 닫히지 않도록 설정
        dialog.show();
    }

    // 백버튼
    @Override
    public void onBackPressed() {
        // Asks the page for its location hash. evaluateJavascript returns the value JSON-encoded,
        // so a string comes back wrapped in double quotes and an undefined result comes back as
        // null; removing the quotes allows plain comparisons. An empty hash, null or
        // menu:frameMain starts the two-press exit. Any other value lets the page's callBackPage
        // go back instead of the activity.
        webView.evaluateJavascript("MyHistory.getLocationHash();", value -> {
            String webViewHistory = value.replace("\"", "");
            Log.d(TAG, "@@@@@ onBackPressed / webViewHistory : " + webViewHistory);

            if (webViewHistory.equals("null") || webViewHistory.equals("") || webViewHistory.equals("menu:frameMain")) {
                if (backPressedOnce) {
                    // A second press within 2000 ms logs the page out, then lets the default back
                    // behaviour finish the activity.
                    callWebviewLogout();
                    super.onBackPressed();
                } else {
                    backPressedOnce = true;
                    Toast.makeText(this, "한 번 더 누르면 앱이 종료됩니다.", Toast.LENGTH_SHORT).show();
                    handler.postDelayed(() -> backPressedOnce = false, 2000); // 2초 내에 다시 누르면 종료
                }
            } else {
                callJavaScriptFunction("callBackPage", "");
            }
        });
    }

    /**
     * Opens this app's page in system settings, where permissions can be granted by hand.
     */
    private void openAppInfo() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * STATE_TURNING_ON counts as on, so the device list can open while the adapter is still
     * starting. Otherwise a cancelable dialog offers to request Bluetooth be turned on. The search
     * does not resume after that; the user has to start it again.
     */
    public void searchPrintDevice() {
        if (bluetoothAdapter != null && (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON || bluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON)) {
            Intent printerIntent = new Intent(this, ScanPrinterDeviceListActivity.class);
            deviceListScanLauncher.launch(printerIntent);
        }else{
            CustomConfirmDialog dialog = new CustomConfirmDialog(
                    this,
                    "블루투스",
                    "블루투스가 꺼져 있습니다. \n사용을 위해서는 확인 버튼을 클릭후 다시 프린트 연결 버튼을 클릭 하시기 바랍니다.",
                    "확인",
                    "취소",
                    new CustomConfirmDialog.CustomDialogListener() {
                        @Override
                        public void onPositiveClick() {
                            if (bluetoothAdapter != null) {
                                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                activityResultLauncher.launch(enableBtIntent);
                            }
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    });
            dialog.setCancelable(true); // 뒤로가기 버튼으로 닫을 수 있도록 설정
            dialog.show();
        }
    }

    private void printData(String data) {
        // Expects JSON with printData (base64 of UTF-8 text), count and callbackId. A second call
        // while a print is pending only shows a toast. With Bluetooth off, the enable dialog
        // appears and nothing prints. With Bluetooth on, the saved PRT_NAME and PRT_ADDR must
        // match a bonded device for PrintActivity to launch. Otherwise a dialog offers to reset
        // pairing and search again.
        JsonObject jsonElement = new Gson().fromJson(data, JsonObject.class);

        if(isPrinting){
            Log.d(TAG, "@@@@@ startPrint : startPrint is already in progress");
            Toast.makeText(this,"프린트가 실행 중 입니다.", Toast.LENGTH_SHORT).show();
            return;
        }
        byte[] decoded = Base64.decode(jsonElement.get("printData").getAsString(), Base64.DEFAULT);
        String printData = new String(decoded, StandardCharsets.UTF_8);
        // count is passed to PrintActivity unchanged, as a string, under the Count extra.
        String count = jsonElement.get("count").getAsString();

        if (bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON && bluetoothAdapter.getState() != BluetoothAdapter.STATE_TURNING_ON) {
            CustomConfirmDialog dialog = new CustomConfirmDialog(
                    this,
                    "블루투스",
                    "블루투스가 꺼저 있습니다. \n사용을 위해서는 확인 버튼을 클릭후 다시 출력 버튼을 클릭 하시기 바랍니다.",
                    "확인",
                    "취소",
                    new CustomConfirmDialog.CustomDialogListener() {
                        @Override
                        public void onPositiveClick() {
                            if (bluetoothAdapter != null) {
                                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                activityResultLauncher.launch(enableBtIntent);
                            }
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    });
            dialog.setCancelable(true); // 뒤로가기 버튼으로 닫을 수 있도록 설정
            dialog.show();
        } else {
            String deviceName = SharedPrefManager.getInstance(this).getString("PRT_NAME", "");
            String macAddress = SharedPrefManager.getInstance(this).getString("PRT_ADDR", "");
            Log.d(TAG, "@@@@@ PRINT_DEVICE_NAME : " + deviceName);
            Log.d(TAG, "@@@@@ PRINT_MAC_ADDRESS : " + macAddress);

            if(isBluetoothDeviceConnected(deviceName, macAddress)){
                // The busy flag and callback id are set only here, just before PrintActivity
                // launches. printLauncher clears them when it returns.
                isPrinting = true;
                printCallbackId = jsonElement.get("callbackId").getAsString();
                Intent printIntent = new Intent(this,PrintActivity.class);
                printIntent.putExtra("printdata",printData);
                printIntent.putExtra("Count",count);
                printLauncher.launch(printIntent);
            } else{
                CustomConfirmDialog dialog = new CustomConfirmDialog(
                        this,
                        "블루투스",
                        "장치가 연결 되지 않았습니다. \n확인 버튼을 누르면 장치 검색 화면을 호출 합니다.",
                        "확인",
                        "취소",
                        new CustomConfirmDialog.CustomDialogListener() {
                            @Override
                            public void onPositiveClick() {
                                // 페어링된 기기 목록 확인
                                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                                // Unpairs every bonded device whose name starts with SPP-R, then
                                // opens the printer search so a fresh device can be chosen.
                                // removeBond is not part of the public BluetoothDevice API, so it
                                // is looked up by reflection. A failure is only logged, and the
                                // search opens anyway.
                                if (pairedDevices.size() > 0) {
                                    for (BluetoothDevice device : pairedDevices) {
                                        String deviceName = device.getName();
                                        if (deviceName != null && deviceName.startsWith("SPP-R")) {
                                            Log.d(TAG, "Removing device: " + deviceName + " - " + device.getAddress());
                                            try {
                                                // 페어링 해제를 시도
                                                Method method = device.getClass().getMethod("removeBond");
                                                method.invoke(device);
                                            } catch (Exception e) {
                                                Log.e(TAG, "Failed to remove device: " + deviceName, e);
                                            }
                                        } else {
                                            Log.e(TAG, "Device does not match prefix: " + deviceName);
                                        }
                                    }
                                }
                                // 새로운 프린터 검색
                                searchPrintDevice();
                            }

                            @Override
                            public void onNegativeClick() {
                            }
                        });
                dialog.setCancelable(true); // 뒤로가기 버튼으로 닫을 수 있도록 설정
                dialog.show();
            }
        }
    }

    /**
     * Looks only at bonded (paired) devices, not at a live connection. It returns true when one
     * bonded device has exactly the saved name and the saved MAC address.
     */
    private boolean isBluetoothDeviceConnected(String targetDeviceName, String targetMacAddress) {
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        for (BluetoothDevice device : pairedDevices) {
            // 디바이스 이름이 일치하는지 확인
            if (targetDeviceName.equals(device.getName())) {
                // MAC 주소가 일치하는지 확인
                if (device.getAddress().equals(targetMacAddress)) {
                    return true; // 장비가 연결됨
                }
            }
        }
        return false; // 장비가 연결되지 않음
    }

    /**
     * Builds functionName(arg1,arg2,...) and evaluates it. String arguments are wrapped in single
     * quotes with each ' turned into \'; other values use toString, so numbers stay bare. For
     * example, ("callbackPrint", "p1", "it's", "OK") gives callbackPrint('p1','it\'s','OK'), and
     * ("nativeDestroyLogout") with no arguments gives nativeDestroyLogout().
     */
    public void callJavaScriptFunction(String functionName, Object... args) {
        // 인자 문자열로 변환
        StringBuilder argsString = new StringBuilder();
        argsString.append("javascript:").append(functionName).append("(");

        for (int i = 0; i < args.length; i++) {
            // 문자열 인자는 따옴표로 감싸야 함
            if (args[i] instanceof String) {
                argsString.append("'").append(args[i].toString().replace("'", "\\'")).append("'");
            } else {
                argsString.append(args[i].toString());
            }
            if (i < args.length - 1) {
                argsString.append(",");
            }
        }
        argsString.append(")");

        // 자바스크립트 함수 호출
        webView.evaluateJavascript(argsString.toString(), null);
    }

    /**
     * Converts each returned Uri to base64 plus a file name. An image for which either value comes
     * back null is skipped instead of failing the batch, so the page can receive fewer images than
     * were chosen, or an empty array.
     */
    private void handleImageResult(Intent data) {
        ArrayList<ImageData> imageDataList = new ArrayList<>();
        ArrayList<Uri> selectedImages = data.getParcelableArrayListExtra("selectedImages");
        if (!selectedImages.isEmpty()) {
            for (int i = 0; i < selectedImages.size(); i++) {
                Uri imageUri = selectedImages.get(i);
                String base64Image = ImageUtils.getBase64FromURI(this, imageUri);
                String fileName = ImageUtils.getFileNameFromURI(this, imageUri);
                if (base64Image != null && fileName != null) {
                    imageDataList.add(new ImageData(base64Image, fileName));
                }
            }
        }
        displayImagesInWebView(imageDataList);
    }

    /**
     * Builds the JSON array by hand and passes it as a literal second argument. Two images give
     * [{"base64":"…","filename":"a.jpg"},{…}] once the trailing comma is removed; no images give
     * []. The length check skips the trim when the builder holds only "[".
     */
    private void displayImagesInWebView(ArrayList<ImageData> imageDataList) {
        // 이미지 데이터를 JSON 형식으로 변환
        StringBuilder jsonBuilder = new StringBuilder();
        jsonBuilder.append("[");
        for (ImageData imageData : imageDataList) {
            jsonBuilder.append("{\"base64\":\"").append(imageData.base64).append("\",\"filename\":\"").append(imageData.filename).append("\"},");
        }
        if (jsonBuilder.length() > 1) {
            jsonBuilder.setLength(jsonBuilder.length() - 1); // 마지막 콤마 제거
        }
        jsonBuilder.append("]");

        String jsonArray = jsonBuilder.toString();
        // JavaScript 함수를 호출하여 데이터 전송
        String script = String.format("javascript:callbackGallery('%s', %s)", galleryCallbackId, jsonArray);
        webView.evaluateJavascript(script, null);
        galleryCallbackId = null;
        isGalleryOpen = false;

    }

    private void cameraCallBack(String base64Image, String fileName, String isInArea){
        final String callbackFunction = "callbackCamera";
        // Sends callbackCamera(id, [{base64, filename, isWithinRange}]). isWithinRange is the
        // string 'true' or 'false', not a boolean. The busy state is cleared after the script is
        // queued.
        final String callbackScript = "javascript:" + callbackFunction + "(" + cameraCallbackId + ", [{base64: '" + base64Image + "', filename: '" + fileName + "', isWithinRange: '" + isInArea + "'}])";
        webView.evaluateJavascript(callbackScript, null);
        isCameraOpen = false;
        cameraCallbackId = null;
    }

    // 카메라 앱 실행 메서드
    private void startCamera(String data) {
        // Expects JSON with callbackId plus optional latitude and longitude, for example
        // {"callbackId":"c1","latitude":10.5,"longitude":20.25}. Missing or JSON-null coordinates
        // become 0, which the camera callback reads as no reference. An empty callbackId ends the
        // request before the busy flag is set.
        JsonObject jsonElement = new Gson().fromJson(data, JsonObject.class);
        if(isCameraOpen){
            Log.d(TAG, "@@@@@ startCamera : Camera is already in progress");
            Toast.makeText(this,"카메라가 실행 중 입니다.", Toast.LENGTH_SHORT).show();
            return;
        }
        cameraCallbackId = jsonElement.get("callbackId").getAsString();
        if (cameraCallbackId.isEmpty()) {
            Log.d(TAG, "@@@@@ startCamera : callbackId is null");
            return;
        }
        isCameraOpen = true;
        // A new Location is made for each request, so coordinates from an earlier photo are not
        // reused.
        cameraCustomerLocation = new Location("");
        // 좌표가 들어오지 않는 경우 0으로 처리
        try {
            double latitude = jsonElement.has("latitude") && !jsonElement.get("latitude").isJsonNull() ? jsonElement.get("latitude").getAsDouble() : 0;
            double longitude = jsonElement.has("longitude") && !jsonElement.get("longitude").isJsonNull() ? jsonElement.get("longitude").getAsDouble() : 0;
            cameraCustomerLocation.setLatitude(latitude);
            cameraCustomerLocation.setLongitude(longitude);
        } catch (JsonSyntaxException | IllegalStateException e) {
            Log.e(TAG, "Invalid JSON format or missing fields: ");
            e.printStackTrace();
            // Parse errors clear the busy state before returning, so a later call is not blocked.
            isCameraOpen = false;
            cameraCallbackId = null;
            return;
        } catch (NumberFormatException e) {
            Log.e(TAG, "Invalid number format in latitude/longitude: ");
            e.printStackTrace();
            isCameraOpen = false;
            cameraCallbackId = null;
            return;
        }

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 카메라 앱 호출

        // Without an app that handles ACTION_IMAGE_CAPTURE, the request ends with a toast and
        // cleared state, and the page gets no callback.
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = createImageFile(); // 이미지 파일 생성
            if (photoFile != null) {
                // FileProvider를 사용하여 저장될 파일의 URI 생성
                cameraPhotoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
                // With EXTRA_OUTPUT, the camera app writes the full image to this URI and the
                // result Intent may carry no data. That is why cameraLauncher reads only from
                // cameraPhotoUri.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPhotoUri);

                cameraLauncher.launch(cameraIntent); // 카메라 앱 실행
            }
        }else{
            Toast.makeText(this, "카메라 앱을 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "@@@@@ startCamera : cameraIntent.resolveActivity(getPackageManager()) == null : ");
            isCameraOpen = false;
            cameraCallbackId = null;
        }
    }

    // 이미지 파일 생성 메서드
    private File createImageFile() {
        File storageDir = getFilesDir(); // 내부 저장소 사용
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + ".jpg";
        File image = new File(storageDir, imageFileName);
        cameraPhotoUri = Uri.fromFile(image);
        return image;
    }


    /**
     * Created in onCreate and used by both location helpers.
     */
    private FusedLocationProviderClient fusedLocationClient;

    /**
     * Used by getDeviceLocation. A successful task with a fix calls onLocationResult; a null fix
     * or a failed task calls onLocationError.
     */
    public interface LocationCallback {
        void onLocationResult(Location location);
        void onLocationError(String errorMessage);
    }

    /**
     * Uses the last cached fix, not a fresh one. A null fix, for example when the device has none
     * yet, or a failed task is reported through onLocationError.
     */
    private void getDeviceLocation(LocationCallback callback) {
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, location -> {
                    if (location != null) {
                        callback.onLocationResult(location);
                    } else {
                        Log.e("Location Error", "Could not get current location.");
                        callback.onLocationError("Location is null");
                    }
                })
                .addOnFailureListener(this, e -> callback.onLocationError(e.toString()));

    }
    public void openUrlInDefaultBrowser(String url) {
        // The platform picks the handling app for ACTION_VIEW. shouldOverrideUrlLoading catches
        // the ActivityNotFoundException thrown when no app can open the URI.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url)); // 전달받은 URL을 Intent 데이터로 설정
        startActivity(browserIntent);
    }
    private boolean isAppOrigin(Uri uri) {
        // Compares scheme and host without regard to case, and port exactly; path, query and
        // fragment are ignored. A null scheme or host on the incoming URI fails the match, because
        // equalsIgnoreCase(null) returns false.
        Uri base = Uri.parse(APP_URL);
        return uri != null
                && base.getScheme().equalsIgnoreCase(uri.getScheme())
                && base.getHost().equalsIgnoreCase(uri.getHost())
                && base.getPort() == uri.getPort();
    }

    private boolean isJSONValid(String dataString) {
        // A cheap bracket check on the trimmed text comes first, then a full parse. For example,
        // {"title":"a"} returns true, hello returns false without parsing, and {x returns false at
        // the bracket check because it does not end with }.
        if (dataString == null || dataString.isEmpty()) {
            return false;
        }

        // JSON 데이터인지 체크
        boolean isJson = (dataString.trim().startsWith("{") && dataString.trim().endsWith("}")) ||
                (dataString.trim().startsWith("[") && dataString.trim().endsWith("]"));

        if (isJson) {
            try {
                // 간단한 파싱 시도
                JsonParser.parseString(dataString);
                return true;
            } catch (JsonSyntaxException e) {
                // JSON 데이터가 아닐 경우
            }
        }
        return false;
    }

    private void callWebviewLogout() {
        // Calls the page's global nativeCallLogout. It is used by the logout broadcast and by the
        // second back press.
        final String javascriptMethod = "javascript:nativeCallLogout()";
        webView.evaluateJavascript(javascriptMethod, null);
    }
    private void callWebViewGetAlarmList() {
        final String javascriptMethod = "javascript:nativeCallGetAlarmList()";
        webView.evaluateJavascript(javascriptMethod,null);
    }

    private void requestCurrentLocation(String callbackId) {

        // Asks for a fresh high-accuracy fix instead of the cached one. The CancellationToken
        // never reports cancellation and ignores registered listeners. Only a success listener is
        // attached, so a failed task sends nothing to the page.
        fusedLocationClient.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, new CancellationToken() {
            @Override
            public boolean isCancellationRequested() {
                return false;
            }

            @NonNull
            @Override
            public CancellationToken onCanceledRequested(@NonNull OnTokenCanceledListener onTokenCanceledListener) {
                return this;
            }
        }).addOnSuccessListener(this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                try {
                    JSONObject result = new JSONObject();
                    if(location != null){
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        // On success the page receives callbackGetCurrentLocation('id',
                        // {"result":0,"latitude":10.5,"longitude":20.25}), with the object
                        // inserted unquoted as a literal. A null fix sends result 1 with a message
                        // instead.
                        result.put("result", 0);
                        result.put("latitude", latitude);
                        result.put("longitude", longitude);

                    }else{
                        result.put("result", 1);
                        result.put("message", "위치 정보를 사용할 수 없습니다.");
                    }
                    String jsCode = String.format("javascript:callbackGetCurrentLocation('%s', %s)", callbackId, result.toString());
                    webView.evaluateJavascript(jsCode, null);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
