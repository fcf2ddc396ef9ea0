/*
 * Immutable value for one device found by a LAN search: host name, IP, HTTP port, MAC, serial and
 * type, all set once in the constructor and only read afterwards.
 */
package com.lib.xcloud_flutter.model;

/**
 * A device found on the LAN, as the search reply's JSON gives it.
 */
public class SearchedDevice {
    private final String hostName;
    private final String hostIp;
    private final int httpPort;
    private final String mac;
    private final String sn;
    private final int deviceType;

    /**
     * Every value is kept as given, with no check for null strings or for the port's range.
     */
    public SearchedDevice(String hostName, String hostIp, int httpPort, String mac, String sn, int deviceType) {
        this.hostName = hostName;
        this.hostIp = hostIp;
        this.httpPort = httpPort;
        this.mac = mac;
        this.sn = sn;
        this.deviceType = deviceType;
    }

    public String getHostName() {
        return hostName;
    }

    public String getHostIp() {
        return hostIp;
    }

    public int getHttpPort() {
        return httpPort;
    }

    public String getMac() {
        return mac;
    }

    public String getSn() {
        return sn;
    }

    public int getDeviceType() {
        return deviceType;
    }
}
