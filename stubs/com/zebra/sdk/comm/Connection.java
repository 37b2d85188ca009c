// Stand-in for the Zebra printer SDK's connection type (the real SDK is not served by any registry):
// only the members that PrintActivity calls.
package com.zebra.sdk.comm;

import java.io.IOException;

public interface Connection {
    void open() throws IOException;

    boolean isConnected();

    void write(byte[] data) throws IOException;

    void close() throws IOException;
}
