package com.aldazo.mtt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.util.Base64;
import android.widget.ListView;

import com.aldazo.mtt.activity.PrintActivity;
import com.aldazo.mtt.activity.ScanPrinterDeviceListActivity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PrinterTest extends AppHost {
    private static final String PRINTER_ADDRESS = "00:11:22:33:44:55";
    private BluetoothAdapter adapter;
    private BluetoothDevice printer;

    @Before
    public void bondedPrinter() {
        grant(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        printer = device(PRINTER_ADDRESS, "ZQ520");
        shadowOf(adapter).setBondedDevices(Set.of(printer));
    }

    @Test
    public void searchPrinterStoresTheChosenPrinter() {
        launch();
        android.searchPrinter();
        Intent request = nextStarted();
        ActivityController<ScanPrinterDeviceListActivity> screen = Robolectric.buildActivity(ScanPrinterDeviceListActivity.class, request).setup();
        ScanPrinterDeviceListActivity list = screen.get();
        assertEquals("ZQ520\n" + PRINTER_ADDRESS, ((ListView) list.findViewById(R.id.paired_devices)).getItemAtPosition(0));

        list.findViewById(R.id.button_scan).performClick();
        assertTrue(adapter.isDiscovering());
        Intent found = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device("66:77:88:99:AA:BB", "ZQ630"));
        list.sendBroadcast(found);
        list.sendBroadcast(found);
        idle();
        ListView newDevices = list.findViewById(R.id.new_devices);
        assertEquals(1, newDevices.getCount());
        shadowOf(newDevices).performItemClick(0);
        answer(request, list);
        assertEquals("javascript:callbackSearchPrinter('connected')", js());
        assertEquals("ZQ630", android.getPrefString("PRT_NAME"));
        assertEquals("66:77:88:99:AA:BB", android.getPrefString("PRT_ADDR"));
        screen.destroy();
        assertFalse(adapter.isDiscovering());

        // closed without a choice
        android.searchPrinter();
        request = nextStarted();
        screen = Robolectric.buildActivity(ScanPrinterDeviceListActivity.class, request).setup();
        screen.get().finish();
        answer(request, screen.get());
        assertEquals("javascript:callbackSearchPrinter('fail')", js());
    }

    @Test
    public void searchPrinterWithBluetoothOffAsksToTurnItOn() {
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        launch();
        android.searchPrinter();
        assertEquals("블루투스", text(dialog(), R.id.dialog_title));
        click(dialog(), R.id.dialog_positive_button);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, nextStarted().getAction());
    }

    @Test
    public void startPrintSendsEucKrBytesToThePrinterAndReportsSuccess() throws Exception {
        launch();
        android.savePrefString("PRT_NAME", "ZQ520");
        android.savePrefString("PRT_ADDR", PRINTER_ADDRESS);
        String job = print("#E주문서 A-1#E");
        android.startPrint(job);
        Intent request = nextStarted();
        android.startPrint(job);
        assertEquals("프린트가 실행 중 입니다.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        PrintActivity printActivity = Robolectric.buildActivity(PrintActivity.class, request).setup().get();
        // PrintActivity writes, waits 3 s, then finishes
        for (int i = 0; i < 100 && !printActivity.isFinishing(); i++) {
            Thread.sleep(100);
            idle();
        }
        InputStream socket = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        assertArrayEquals("\u001b|주문서 A-1\u001b|".getBytes("EUC-KR"), socket.readNBytes(socket.available()));
        answer(request, printActivity);
        assertEquals("javascript:callbackPrint('p1','정상 출력 되었습니다.','SUCCESS')", js());
    }

    @Test
    public void startPrintWithoutTheStoredPrinterBondedOffersTheSearch() {
        launch();
        android.savePrefString("PRT_NAME", "ZQ520");
        android.savePrefString("PRT_ADDR", "AA:AA:AA:AA:AA:AA");
        android.startPrint(print("x"));
        assertTrue(text(dialog(), R.id.dialog_message).startsWith("장치가 연결 되지 않았습니다"));
        click(dialog(), R.id.dialog_positive_button);
        assertEquals(ScanPrinterDeviceListActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private BluetoothDevice device(String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    private static String print(String text) {
        String data = Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        return "{\"callbackId\":\"p1\",\"printData\":\"" + data + "\",\"count\":\"1\"}";
    }
}
