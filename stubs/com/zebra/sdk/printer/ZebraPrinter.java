// Stand-in for the Zebra printer SDK's printer type: PrintActivity calls none of its members.
package com.zebra.sdk.printer;

public interface ZebraPrinter {
}
