// Stand-in for the Zebra printer SDK's printer factory: a printer over an open connection.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;

public class ZebraPrinterFactory {
    public static ZebraPrinter getInstance(Connection connection) {
        return new ZebraPrinter() {
        };
    }
}
