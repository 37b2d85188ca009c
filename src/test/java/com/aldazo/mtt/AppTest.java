/*
 * Robolectric tests that launch MainActivity and then drive it the way its page would: calls on
 * the android bridge object, on the WebView's client and chrome client, back presses and
 * permission results. Each test checks the visible outcome, such as a toast, a stored preference,
 * a started Intent, the shown dialog or the javascript: URL sent back to the page. Every test
 * calls launch() before touching activity, webView or android.
 */
package com.aldazo.mtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.VibratorManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.aldazo.mtt.activity.MainActivity;
import com.aldazo.mtt.utils.SharedPrefManager;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class AppTest extends AppHost {

    @Test
    public void start() {
        // ANDROID_ID is written before launch() so the activity can read it on start and store it
        // under SSAID.
        Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        launch();
        SharedPrefManager prefs = SharedPrefManager.getInstance(activity);
        assertEquals("a1b2c3", prefs.getString("SSAID", null));
        assertEquals("1.0.4", prefs.getString("APP_VERSION", null));
        assertEquals("https://app.example", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void toastPreferencesUrlAndVibration() {
        launch();
        android.showToast("안녕하세요");
        assertEquals("안녕하세요", ShadowToast.getTextOfLatestToast());
        android.savePrefString("USER_ID", "kim");
        assertEquals("kim", android.getPrefString("USER_ID"));
        // A key that was never saved reads back as an empty string, not null.
        assertEquals("", android.getPrefString("NOT_SAVED"));
        android.openUrl("https://other.example/notice");
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://other.example/notice", view.getDataString());
        android.vibration();
        assertTrue(shadowOf(activity.getSystemService(VibratorManager.class).getDefaultVibrator()).isVibrating());
    }

    @Test
    public void appLinksStayOtherLinksOpenTheBrowser() {
        launch();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A link on the app's own host returns true and is loaded in the same WebView, with no
        // activity started outside it.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://app.example/order")));
        assertEquals("https://app.example/order", shadowOf(webView).getLastLoadedUrl());
        assertNull(nextStarted());
        // Any other host leaves the WebView on its last URL and is started as an Intent carrying
        // the link instead.
        client.shouldOverrideUrlLoading(webView, request("https://other.example/"));
        assertEquals("https://other.example/", nextStarted().getDataString());
        assertEquals("https://app.example/order", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void alertAndConfirmOpenTheCustomDialog() {
        launch();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        JsResult alert = new JsResult(result -> { });
        // A plain-text alert gets a default title, the text as its message, a single button and no
        // image.
        chrome.onJsAlert(webView, "https://app.example", "저장되었습니다.", alert);
        Dialog dialog = dialog();
        assertEquals("알림", text(dialog, R.id.dialog_title));
        assertEquals("저장되었습니다.", text(dialog, R.id.dialog_message));
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_negative_button).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_image).getVisibility());
        click(dialog, R.id.dialog_positive_button);
        assertTrue(alert.getResult());
        assertFalse(dialog.isShowing());

        JsResult confirm = new JsResult(result -> { });
        // The message may be JSON instead: contents becomes the message, type info shows the
        // image, and negativeName labels a visible second button that answers false.
        chrome.onJsConfirm(webView, "https://app.example", "{\"type\":\"info\",\"title\":\"삭제\",\"contents\":\"삭제할까요?\",\"positiveName\":\"삭제\",\"negativeName\":\"아니오\"}", confirm);
        dialog = dialog();
        assertEquals("삭제할까요?", text(dialog, R.id.dialog_message));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_image).getVisibility());
        assertEquals("아니오", text(dialog, R.id.dialog_negative_button));
        click(dialog, R.id.dialog_negative_button);
        assertFalse(confirm.getResult());
        assertFalse(dialog.isShowing());

        JsResult jsonAlert = new JsResult(result -> { });
        // A JSON alert without a title falls back to a different default title than the plain-text
        // alert gets.
        chrome.onJsAlert(webView, "https://app.example", "{\"contents\":\"완료\"}", jsonAlert);
        assertEquals("확인", text(dialog(), R.id.dialog_title));
        assertEquals(View.GONE, dialog().findViewById(R.id.dialog_negative_button).getVisibility());
    }

    @Test
    public void showCustomDialogAnswersWithTheButtonIndex() {
        launch();
        // The callbackId is echoed back quoted, and the pressed button is reported by zero-based
        // index, so the second button answers '1'.
        android.showCustomDialog("{\"callbackId\":\"c1\",\"title\":\"배송\",\"contents\":\"선택하세요\",\"firstButtonName\":\"A\",\"secondButtonName\":\"B\",\"thirdButtonName\":\"C\"}");
        Dialog dialog = dialog();
        assertEquals("B", text(dialog, R.id.dialog_second_button));
        click(dialog, R.id.dialog_second_button);
        assertEquals("javascript:callbackCustomDialog('c1', '1')", js());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void newerVersionClosesTheAppSameOrOlderShowsNothing() throws Exception {
        launch();
        android.checkAppVersion("1.0.4.0");
        android.checkAppVersion("1.0.3");
        assertNull(dialog());
        android.checkAppVersion("1.0.10");
        Dialog dialog = dialog();
        // The update dialog cannot be cancelled, and its positive button finishes the activity.
        assertFalse(shadowOf(dialog).isCancelable());
        click(dialog, R.id.dialog_positive_button);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedPermissionLeadsToSettingsOrExplanation() {
        launch();
        String[] camera = {Manifest.permission.CAMERA};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        activity.onRequestPermissionsResult(MainActivity.REQUEST_PERMISSION, camera, denied);
        // Without the rationale flag, the dialog's positive button opens this app's details screen
        // in the system settings.
        click(dialog(), R.id.dialog_positive_button);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());

        // Once a rationale is due, the dialog changes its positive button label, and its negative
        // button finishes the activity.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        activity.onRequestPermissionsResult(MainActivity.REQUEST_PERMISSION, camera, denied);
        assertEquals("다시", text(dialog(), R.id.dialog_positive_button));
        click(dialog(), R.id.dialog_negative_button);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyPermissionResultClosesTheApp() {
        launch();
        // An empty result, as Android delivers when the request is interrupted, is handled like a
        // refusal and closes the app.
        activity.onRequestPermissionsResult(MainActivity.REQUEST_PERMISSION, new String[0], new int[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAtRootClosesOnSecondPressElsewhereThePageGoesBack() {
        launch();
        // The hash arrives JSON-encoded, quotes included; a page other than the root is asked to
        // go back through callBackPage.
        back("\"menu:order\"");
        assertEquals("javascript:callBackPage('')", js());
        // null, an empty hash and menu:frameMain all count as the root, where the first press only
        // starts the close window.
        back("null");
        // Waiting 2.1 s lets that window lapse, so the next root press shows the toast again
        // instead of closing.
        ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
        back("\"\"");
        assertEquals("한 번 더 누르면 앱이 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A second root press within the window logs out through the page and then finishes the
        // activity.
        back("\"menu:frameMain\"");
        assertEquals("javascript:nativeCallLogout()", js());
        assertTrue(activity.isFinishing());
    }

    /**
     * Each back press first asks the page for its location hash; the callback is then fed a value
     * as evaluateJavascript would deliver it.
     */
    private void back(String locationHash) {
        activity.onBackPressed();
        assertEquals("MyHistory.getLocationHash();", shadowOf(webView).getLastEvaluatedJavascript());
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(locationHash);
    }

    /**
     * Every method of the proxy returns the parsed Uri, so a call expecting another type would
     * fail with a ClassCastException.
     */
    private static WebResourceRequest request(String url) {
        // the client reads only getUrl()
        return (WebResourceRequest) Proxy.newProxyInstance(AppTest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }
}
