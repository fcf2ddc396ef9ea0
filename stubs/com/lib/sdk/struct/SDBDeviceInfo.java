// Stand-in for the camera vendor's SDK (com.lib.sdk.struct): a device's identity and login as the
// Bluetooth set-up reports it.
package com.lib.sdk.struct;

/**
 * st_0_Devmac holds the device id (serial number).
 */
public class SDBDeviceInfo {
    public byte[] st_0_Devmac = new byte[64];
    public byte[] st_2_Devip = new byte[64];
    public byte[] st_4_loginName = new byte[32];
    public byte[] st_5_loginPsw = new byte[80];
}
