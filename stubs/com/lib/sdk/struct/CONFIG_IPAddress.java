// Stand-in for the camera vendor's SDK (com.lib.sdk.struct): an IPv4 address inside a struct.
package com.lib.sdk.struct;

/**
 * Stored as 4 bytes, first octet first.
 */
public class CONFIG_IPAddress {
    public byte[] st_0_ip = new byte[4];

    public void setIp(byte a, byte b, byte c, byte d) {
        st_0_ip = new byte[]{a, b, c, d};
    }

    /**
     * "a.b.c.d", each octet unsigned.
     */
    public String getIp() {
        return (st_0_ip[0] & 0xFF) + "." + (st_0_ip[1] & 0xFF) + "." + (st_0_ip[2] & 0xFF) + "." + (st_0_ip[3] & 0xFF);
    }
}
