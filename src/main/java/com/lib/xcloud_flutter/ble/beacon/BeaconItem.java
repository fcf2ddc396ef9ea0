package com.lib.xcloud_flutter.ble.beacon;

/**
 * One structure of an advertising record: its type and its data, without length and type.
 */
public class BeaconItem {
    public final int type;
    public final byte[] bytes;

    public BeaconItem(int type, byte[] bytes) {
        this.type = type;
        this.bytes = bytes;
    }
}
