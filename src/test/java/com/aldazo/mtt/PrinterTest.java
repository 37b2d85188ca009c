/*
 * Robolectric tests of the Bluetooth printer features: searchPrinter picks a device through
 * ScanPrinterDeviceListActivity and stores it, and startPrint sends a job through PrintActivity.
 * Before each test the Bluetooth permissions are granted, the adapter is on and ZQ520 at
 * PRINTER_ADDRESS is the bonded device. A started screen is built from its request, run until it
 * finishes and handed to answer(), after which js() gives the callback the page received.
 */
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
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.util.Base64;
import android.widget.ListView;

import com.aldazo.mtt.activity.PrintActivity;
import com.aldazo.mtt.activity.ScanPrinterDeviceListActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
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
        // Paired devices are listed as name, newline, address.
        assertEquals("ZQ520\n" + PRINTER_ADDRESS, ((ListView) list.findViewById(R.id.paired_devices)).getItemAtPosition(0));

        list.findViewById(R.id.button_scan).performClick();
        assertTrue(adapter.isDiscovering());
        Intent found = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device("66:77:88:99:AA:BB", "ZQ630"));
        // The same device found twice appears only once in the new devices list.
        list.sendBroadcast(found);
        list.sendBroadcast(found);
        idle();
        ListView newDevices = list.findViewById(R.id.new_devices);
        assertEquals(1, newDevices.getCount());
        shadowOf(newDevices).performItemClick(0);
        // Picking a device stores its name and address under PRT_NAME and PRT_ADDR and reports
        // 'connected'.
        answer(request, list);
        assertEquals("javascript:callbackSearchPrinter('connected')", js());
        assertEquals("ZQ630", android.getPrefString("PRT_NAME"));
        assertEquals("66:77:88:99:AA:BB", android.getPrefString("PRT_ADDR"));
        screen.destroy();
        // Destroying the list screen ends the discovery its scan button started.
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
        // With Bluetooth off, the dialog's positive button asks the system to turn it on.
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
        // A second job while the first PrintActivity runs is refused with a toast and starts
        // nothing.
        android.startPrint(job);
        assertEquals("프린트가 실행 중 입니다.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        assertEquals("javascript:callbackPrint('p1','정상 출력 되었습니다.','SUCCESS')", printed(request));
        // The output sink of the printer's socket holds the bytes PrintActivity wrote.
        InputStream socket = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        byte[] copy = "\u001b|주문서 A-1\u001b|".getBytes("EUC-KR");
        // Each #E becomes ESC and '|', the text is encoded as EUC-KR rather than UTF-8, and the
        // job's count of 2 sends it twice back to back.
        assertArrayEquals(ByteBuffer.allocate(2 * copy.length).put(copy).put(copy).array(), socket.readNBytes(socket.available()));
    }

    @Test
    public void startPrintFailuresFinishWithAnError() throws Exception {
        // a paired device without a name comes first
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(List.of(adapter.getRemoteDevice("66:77:88:99:AA:BB"), printer)));
        launch();
        android.savePrefString("PRT_NAME", "ZQ520");
        android.savePrefString("PRT_ADDR", PRINTER_ADDRESS);
        // the printer is switched off
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // The connect exception's message is passed to the page with ERROR.
        shadowOf(socket).setConnectException(new IOException("연결 시간 초과"));
        socket.close();
        android.startPrint(print("x"));
        assertEquals("javascript:callbackPrint('p1','연결 시간 초과','ERROR')", printed(nextStarted()));

        // After the reset, the next socket writes into an unconnected pipe, so the write throws
        // and its message 'Pipe not connected' is reported.
        ShadowBluetoothDevice.reset();
        shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).setOutputStream(new PipedOutputStream());
        android.startPrint(print("x"));
        assertEquals("javascript:callbackPrint('p1','Pipe not connected','ERROR')", printed(nextStarted()));

        // paired under a name that isn't a Zebra printer's
        shadowOf(printer).setName("Label-1");
        android.savePrefString("PRT_NAME", "Label-1");
        android.startPrint(print("x"));
        assertEquals("javascript:callbackPrint('p1','연결된 Zebra 프린터를 찾을 수 없습니다.','ERROR')", printed(nextStarted()));
    }

    /** Runs PrintActivity for the request until it finishes, and gives what the page is told. */
    private String printed(Intent request) throws Exception {
        PrintActivity printActivity = Robolectric.buildActivity(PrintActivity.class, request).setup().get();
        // PrintActivity writes, waits 3 s, then finishes
        for (int i = 0; i < 100 && !printActivity.isFinishing(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(printActivity.isFinishing());
        answer(request, printActivity);
        return js();
    }

    @Test
    public void startPrintWithoutTheStoredPrinterBondedOffersTheSearch() {
        launch();
        android.savePrefString("PRT_NAME", "ZQ520");
        // The stored address matches no bonded device, so a dialog offers the printer search
        // instead of printing.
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
        // NO_WRAP keeps the Base64 on one line so it fits inside the JSON string; count is given
        // as the string "2".
        String data = Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        return "{\"callbackId\":\"p1\",\"printData\":\"" + data + "\",\"count\":\"2\"}";
    }
}
