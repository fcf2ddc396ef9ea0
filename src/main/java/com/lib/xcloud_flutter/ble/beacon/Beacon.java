package com.lib.xcloud_flutter.ble.beacon;

import java.util.Arrays;
import java.util.HashMap;

/**
 * An advertising record split into its structures (length, type, data), keyed by type, until a
 * zero length or the end of the record.
 */
public class Beacon {
    public final HashMap<Integer, BeaconItem> mItems = new HashMap<>();

    public Beacon(byte[] scanRecord) {
        int index = 0;
        while (scanRecord != null && index < scanRecord.length) {
            int length = scanRecord[index] & 0xff;
            if (length == 0 || index + 1 >= scanRecord.length) {
                break;
            }
            int type = scanRecord[index + 1] & 0xff;
            byte[] data = Arrays.copyOfRange(scanRecord, index + 2, Math.min(index + 1 + length, scanRecord.length));
            mItems.put(type, new BeaconItem(type, data));
            index += length + 1;
        }
    }
}
