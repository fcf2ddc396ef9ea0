// Stand-in for the camera vendor's SDK (com.lib): an out parameter that XCloudSDK fills with bytes.
package com.lib;

public class ByteArrayOut {
    private byte[] data = new byte[0];

    /**
     * The bytes the SDK wrote; empty (never null) until it wrote some.
     */
    public byte[] getData() {
        return data;
    }

    void setData(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }
}
