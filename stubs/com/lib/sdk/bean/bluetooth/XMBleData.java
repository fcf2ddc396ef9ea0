// Stand-in for the camera vendor's SDK (com.lib.sdk.bean.bluetooth): reads one Bluetooth frame that
// a camera sent; the layout is described in com.utils.BleDistributionUtil.
package com.lib.sdk.bean.bluetooth;

import com.utils.BleDistributionUtil;

import java.util.HexFormat;

public class XMBleData {
    private byte[] content = new byte[0];

    /**
     * Takes data as one frame: true when it starts with the header and its length byte matches the
     * bytes that follow, false otherwise (content then stays as it was).
     */
    public boolean parseData(byte[] data) {
        if (data == null || data.length < 3 || (data[0] & 0xFF) != BleDistributionUtil.FRAME_HEAD) {
            return false;
        }
        int length = data[2] & 0xFF;
        if (length != data.length - 3) {
            return false;
        }
        byte[] parsed = new byte[length];
        System.arraycopy(data, 3, parsed, 0, length);
        content = parsed;
        return true;
    }

    /**
     * The content of the last frame parsed, as upper-case hex ("" before one).
     */
    public String getContentDataHexString() {
        return HexFormat.of().withUpperCase().formatHex(content);
    }
}
