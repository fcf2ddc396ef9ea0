// Stand-in for the camera vendor's SDK (com.lib.sdk.struct): one camera found by a LAN search
// (SearchDevices, reply 13001).
package com.lib.sdk.struct;

public class SXSDK_CONFIG_NET_COMMON {
    public byte[] st_00_HostName = new byte[64];
    public CONFIG_IPAddress st_01_HostIP = new CONFIG_IPAddress();
    public int st_09_HttpPort;
    public byte[] st_18_sMac = new byte[32];
    public byte[] st_19_sSn = new byte[64];
    public int st_201_DeviceType;
}
