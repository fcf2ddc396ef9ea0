// Written by hand in the shape of Pigeon's Java output for the plug-in's Dart API (no Dart here to
// generate it from); its channels are registered through XCloudAPIGen.register.
package com.lib.xcloud_flutter.pigeon;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Wi-Fi state, scan result and DHCP types with their own codec, plus one host interface whose
 * methods all answer asynchronously through Result.
 */
@SuppressWarnings({"unused", "unchecked", "rawtypes"})
public class WifiAPIGen {

    /** Generated class from Pigeon that represents data sent in messages. */
    public static final class WifiScanResult {
        /**
         * All three are nullable strings; a builder may leave any of them unset.
         */
        private String ssid;
        private String bssid;
        private String capabilities;

        public @Nullable String getSsid() {
            return ssid;
        }

        public @Nullable String getBssid() {
            return bssid;
        }

        public @Nullable String getCapabilities() {
            return capabilities;
        }

        public static final class Builder {
            private final WifiScanResult pigeonReturn = new WifiScanResult();

            /**
             * Setters fill one shared instance that build returns, so a later setter still changes
             * a result already built.
             */
            public @NonNull Builder setSsid(@Nullable String setterArg) {
                pigeonReturn.ssid = setterArg;
                return this;
            }

            public @NonNull Builder setBssid(@Nullable String setterArg) {
                pigeonReturn.bssid = setterArg;
                return this;
            }

            public @NonNull Builder setCapabilities(@Nullable String setterArg) {
                pigeonReturn.capabilities = setterArg;
                return this;
            }

            public @NonNull WifiScanResult build() {
                return pigeonReturn;
            }
        }

        @NonNull
        ArrayList<Object> toList() {
            // The wire order is ssid, bssid, capabilities; fromList reads the same indices back.
            return new ArrayList<>(Arrays.asList(ssid, bssid, capabilities));
        }

        static @NonNull WifiScanResult fromList(@NonNull List<Object> list) {
            WifiScanResult pigeonResult = new WifiScanResult();
            // A non-string at one of these indices throws ClassCastException, which register
            // replies as a wrapped error.
            pigeonResult.ssid = (String) list.get(0);
            pigeonResult.bssid = (String) list.get(1);
            pigeonResult.capabilities = (String) list.get(2);
            return pigeonResult;
        }
    }

    /** Generated class from Pigeon that represents data sent in messages. */
    public static final class DHCPInfo {
        /**
         * Seven nullable numbers carried as Long; nothing here converts or interprets them.
         */
        private Long dns1;
        private Long dns2;
        private Long gateway;
        private Long ipAddress;
        private Long leaseDuration;
        private Long netmask;
        private Long serverAddress;

        public @Nullable Long getDns1() {
            return dns1;
        }

        public @Nullable Long getDns2() {
            return dns2;
        }

        public @Nullable Long getGateway() {
            return gateway;
        }

        public @Nullable Long getIpAddress() {
            return ipAddress;
        }

        public @Nullable Long getLeaseDuration() {
            return leaseDuration;
        }

        public @Nullable Long getNetmask() {
            return netmask;
        }

        public @Nullable Long getServerAddress() {
            return serverAddress;
        }

        public static final class Builder {
            private final DHCPInfo pigeonReturn = new DHCPInfo();

            public @NonNull Builder setDns1(@Nullable Long setterArg) {
                pigeonReturn.dns1 = setterArg;
                return this;
            }

            public @NonNull Builder setDns2(@Nullable Long setterArg) {
                pigeonReturn.dns2 = setterArg;
                return this;
            }

            public @NonNull Builder setGateway(@Nullable Long setterArg) {
                pigeonReturn.gateway = setterArg;
                return this;
            }

            public @NonNull Builder setIpAddress(@Nullable Long setterArg) {
                pigeonReturn.ipAddress = setterArg;
                return this;
            }

            public @NonNull Builder setLeaseDuration(@Nullable Long setterArg) {
                pigeonReturn.leaseDuration = setterArg;
                return this;
            }

            public @NonNull Builder setNetmask(@Nullable Long setterArg) {
                pigeonReturn.netmask = setterArg;
                return this;
            }

            public @NonNull Builder setServerAddress(@Nullable Long setterArg) {
                pigeonReturn.serverAddress = setterArg;
                return this;
            }

            public @NonNull DHCPInfo build() {
                return pigeonReturn;
            }
        }

        @NonNull
        ArrayList<Object> toList() {
            // Seven entries in declaration order, dns1 first and serverAddress last, which is the
            // order fromList reads.
            return new ArrayList<>(Arrays.asList(dns1, dns2, gateway, ipAddress, leaseDuration, netmask, serverAddress));
        }

        static @NonNull DHCPInfo fromList(@NonNull List<Object> list) {
            DHCPInfo pigeonResult = new DHCPInfo();
            // Each entry passes through n, so an Integer decoded from a small Dart int becomes a
            // Long and an absent value stays null.
            pigeonResult.dns1 = XCloudAPIGen.n(list, 0);
            pigeonResult.dns2 = XCloudAPIGen.n(list, 1);
            pigeonResult.gateway = XCloudAPIGen.n(list, 2);
            pigeonResult.ipAddress = XCloudAPIGen.n(list, 3);
            pigeonResult.leaseDuration = XCloudAPIGen.n(list, 4);
            pigeonResult.netmask = XCloudAPIGen.n(list, 5);
            pigeonResult.serverAddress = XCloudAPIGen.n(list, 6);
            return pigeonResult;
        }
    }

    // Tags 129 and 130 stand here for WifiScanResult and DHCPInfo. The same numbers mean other
    // types in the other codecs; they do not clash because WifiAPI's channels are registered with
    // this codec only.
    private static class PigeonCodec extends StandardMessageCodec {
        /**
         * One shared instance, which getCodec also returns.
         */
        public static final PigeonCodec INSTANCE = new PigeonCodec();

        @Override
        protected Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
            switch (type) {
                case (byte) 129:
                    // Reads the tagged field list, then rebuilds the object from it by index.
                    return WifiScanResult.fromList((List<Object>) readValue(buffer));
                case (byte) 130:
                    return DHCPInfo.fromList((List<Object>) readValue(buffer));
                default:
                    // Unknown tags, including every plain value, are decoded by the standard
                    // codec.
                    return super.readValueOfType(type, buffer);
            }
        }

        @Override
        protected void writeValue(@NonNull ByteArrayOutputStream stream, Object value) {
            if (value instanceof WifiScanResult) {
                // Writes the tag first, then the field list through this same method, which hands
                // the list on to the standard codec.
                stream.write(129);
                writeValue(stream, ((WifiScanResult) value).toList());
            } else if (value instanceof DHCPInfo) {
                stream.write(130);
                writeValue(stream, ((DHCPInfo) value).toList());
            } else {
                super.writeValue(stream, value);
            }
        }
    }

    /** Asynchronous error handling return type for non-nullable API method returns. */
    public interface Result<T> {
        void success(T result);

        /**
         * Any Throwable is accepted; Dart receives its string, its simple class name and its stack
         * trace.
         */
        void error(@NonNull Throwable error);
    }

    // Result is raw here so that one lambda shape serves every result type.
    interface AsyncCall {
        void call(List<Object> args, Result result);
    }

    // Wraps the channel reply in a Result: success replies [value], or [null] for a Void result,
    // and error replies wrapError's three-element list. A throw raised before the handler returns
    // is caught by register instead.
    private static void async(BinaryMessenger messenger, Object api, String name, AsyncCall call) {
        XCloudAPIGen.register(messenger, PigeonCodec.INSTANCE, api, name, (args, reply) -> call.call(args, new Result<Object>() {
            public void success(Object result) {
                reply.reply(Collections.singletonList(result));
            }

            public void error(@NonNull Throwable error) {
                reply.reply(XCloudAPIGen.wrapError(error));
            }
        }));
    }

    // No method takes an argument besides its Result, so the decoded argument list is never read.
    public interface WifiAPI {
        void isWifiEnable(@NonNull Result<Boolean> result);
        void openWifi(@NonNull Result<Boolean> result);
        /**
         * closeWifi answers Void: success(null) gives Dart [null].
         */
        void closeWifi(@NonNull Result<Void> result);
        void checkWifiState(@NonNull Result<Long> result);
        void getSSID(@NonNull Result<String> result);
        void getBSSID(@NonNull Result<String> result);
        /**
         * getWifiScanResult answers one WifiScanResult, which is sent under tag 129.
         */
        void getWifiScanResult(@NonNull Result<WifiScanResult> result);
        /**
         * getDHCPInfo answers one DHCPInfo, which is sent under tag 130.
         */
        void getDHCPInfo(@NonNull Result<DHCPInfo> result);

        static @NonNull MessageCodec<Object> getCodec() {
            return PigeonCodec.INSTANCE;
        }

        /**
         * One channel per method, named "dev.flutter.pigeon.WifiAPI." plus the method name; a null
         * api clears all eight handlers.
         */
        static void setup(@NonNull BinaryMessenger m, @Nullable WifiAPI api) {
            // The argument list a is ignored; only r, the wrapped reply, is passed on.
            async(m, api, "WifiAPI.isWifiEnable", (a, r) -> api.isWifiEnable(r));
            async(m, api, "WifiAPI.openWifi", (a, r) -> api.openWifi(r));
            async(m, api, "WifiAPI.closeWifi", (a, r) -> api.closeWifi(r));
            async(m, api, "WifiAPI.checkWifiState", (a, r) -> api.checkWifiState(r));
            async(m, api, "WifiAPI.getSSID", (a, r) -> api.getSSID(r));
            async(m, api, "WifiAPI.getBSSID", (a, r) -> api.getBSSID(r));
            async(m, api, "WifiAPI.getWifiScanResult", (a, r) -> api.getWifiScanResult(r));
            async(m, api, "WifiAPI.getDHCPInfo", (a, r) -> api.getDHCPInfo(r));
        }
    }
}
