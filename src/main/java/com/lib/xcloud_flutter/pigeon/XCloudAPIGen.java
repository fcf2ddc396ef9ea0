// Written by hand in the shape of Pigeon's Java output for the plug-in's Dart API (no Dart here to
// generate it from): data classes, the codec, and one host API per interface, each registered by its
// setup on one channel per method, "dev.flutter.pigeon.<Api>.<method>".
package com.lib.xcloud_flutter.pigeon;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * Shared channel plumbing and most of the plug-in's host interfaces: the error wrapper, the
 * OriginResponse type, one codec, the number helper n, and register, which MediaPlayerGen and
 * WifiAPIGen also use. Each interface's setup binds one channel per method through sync or async.
 * Sync methods reply with their return value as soon as they return. Async methods receive a
 * Result and reply whenever the implementation calls it. Arguments always come in as one list,
 * read by index, with numbers widened through n and strings and booleans cast directly.
 */
@SuppressWarnings({"unused", "unchecked", "rawtypes"})
public class XCloudAPIGen {

    // Builds the error reply as a three-element list: the exception's toString, its simple class
    // name, and its cause together with the full stack trace. For
    // IllegalArgumentException("mediaType 3") that is ["java.lang.IllegalArgumentException:
    // mediaType 3", "IllegalArgumentException", "Cause: null, Stacktrace: ..."]. Success replies
    // are one-element lists, so the length tells the two apart.
    @NonNull
    protected static ArrayList<Object> wrapError(@NonNull Throwable exception) {
        ArrayList<Object> errorList = new ArrayList<>(3);
        // toString gives the class name and the message, or only the class name when the message
        // is null.
        errorList.add(exception.toString());
        errorList.add(exception.getClass().getSimpleName());
        // The cause is joined as a string, so a missing cause reads "null".
        errorList.add("Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
        return errorList;
    }

    /** Generated class from Pigeon that represents data sent in messages. */
    public static final class OriginResponse {
        /**
         * Response shape that most host methods here answer with: a numeric code, a message, a
         * string payload and a binary payload. Any of the four may be null, and nothing here
         * checks which ones are set.
         */
        private Long code;
        private String message;
        private String data;
        /**
         * The binary payload travels as a list of numbers rather than as a typed byte array.
         */
        private List<Long> byteData;

        public @Nullable Long getCode() {
            return code;
        }

        public @Nullable String getMessage() {
            return message;
        }

        public @Nullable String getData() {
            return data;
        }

        public @Nullable List<Long> getByteData() {
            return byteData;
        }

        public static final class Builder {
            /**
             * Setters fill one shared instance that build returns, so reusing a builder after
             * build changes the earlier response.
             */
            private final OriginResponse pigeonReturn = new OriginResponse();

            public @NonNull Builder setCode(@Nullable Long setterArg) {
                pigeonReturn.code = setterArg;
                return this;
            }

            public @NonNull Builder setMessage(@Nullable String setterArg) {
                pigeonReturn.message = setterArg;
                return this;
            }

            public @NonNull Builder setData(@Nullable String setterArg) {
                pigeonReturn.data = setterArg;
                return this;
            }

            public @NonNull Builder setByteData(@Nullable List<Long> setterArg) {
                pigeonReturn.byteData = setterArg;
                return this;
            }

            public @NonNull OriginResponse build() {
                return pigeonReturn;
            }
        }

        @NonNull
        ArrayList<Object> toList() {
            // The wire order is code, message, data, byteData; fromList reads them back by the
            // same indices.
            return new ArrayList<>(Arrays.asList(code, message, data, byteData));
        }

        static @NonNull OriginResponse fromList(@NonNull List<Object> list) {
            OriginResponse pigeonResult = new OriginResponse();
            // code goes through n, so an Integer from the wire becomes a Long.
            pigeonResult.code = n(list, 0);
            pigeonResult.message = (String) list.get(1);
            pigeonResult.data = (String) list.get(2);
            // The list is cast without converting its elements, so they keep whatever numeric type
            // the standard codec decoded.
            pigeonResult.byteData = (List<Long>) list.get(3);
            return pigeonResult;
        }
    }

    // Only tag 129 is custom here, for OriginResponse; all other values use the standard encoding.
    // Every interface in this class shares this one codec.
    private static class PigeonCodec extends StandardMessageCodec {
        public static final PigeonCodec INSTANCE = new PigeonCodec();

        @Override
        protected Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
            if (type == (byte) 129) {
                // Reads the tagged field list, then rebuilds the response from it by index.
                return OriginResponse.fromList((List<Object>) readValue(buffer));
            }
            return super.readValueOfType(type, buffer);
        }

        @Override
        protected void writeValue(@NonNull ByteArrayOutputStream stream, Object value) {
            if (value instanceof OriginResponse) {
                // Writes the tag first, then the field list through this same method, which passes
                // the list itself on to the standard codec.
                stream.write(129);
                writeValue(stream, ((OriginResponse) value).toList());
            } else {
                super.writeValue(stream, value);
            }
        }
    }

    /** Asynchronous error handling return type for non-nullable API method returns. */
    public interface Result<T> {
        /**
         * success replies [value]; a Result<Void> answers with success(null), which gives [null].
         */
        void success(T result);

        /**
         * The error is replied through wrapError, so Dart gets the three-element error list.
         */
        void error(@NonNull Throwable error);
    }

    // For methods that answer before they return: the returned object is the reply value, and it
    // is null for void methods.
    interface SyncCall {
        Object call(List<Object> args);
    }

    // For methods that answer later: args are the decoded arguments, and the raw Result lets one
    // lambda shape fit every result type.
    interface AsyncCall {
        void call(List<Object> args, Result result);
    }

    // Reads a numeric argument as a Long. The standard codec decodes a Dart int that fits in 32
    // bits as an Integer and a larger one as a Long. So 5 arrives as Integer 5 and leaves as 5L,
    // and 5000000000 arrives and leaves as a Long. A null entry is returned as null, and a
    // non-number at that index throws ClassCastException.
    static @Nullable Long n(List<Object> args, int index) {
        Object value = args.get(index);
        return value == null ? null : ((Number) value).longValue();
    }

    /** Registers one host method: unpacks the arguments, calls the API, replies the wrapped error if it throws. */
    static void register(BinaryMessenger messenger, MessageCodec<Object> codec, Object api, String name, BiConsumer<List<Object>, BasicMessageChannel.Reply<Object>> handler) {
        // The channel name is the prefix plus the given name, for example
        // "dev.flutter.pigeon.XCloudAccountApiHost.loginOut". The codec passed in decides how
        // arguments and replies are encoded, so each API file's channels use that file's own
        // codec.
        BasicMessageChannel<Object> channel = new BasicMessageChannel<>(messenger, "dev.flutter.pigeon." + name, codec);
        // A null api installs a null handler, which clears any handler on that channel name. So
        // setup with null unregisters every method, and the lambdas never see a null api.
        channel.setMessageHandler(api == null ? null : (message, reply) -> {
            try {
                // The arguments arrive as one list in declaration order, and each handler reads
                // them by index.
                handler.accept((List<Object>) message, reply);
            } catch (Throwable exception) {
                // Only throws raised before the handler returns are caught here; an async call
                // that fails later must answer through Result.error itself.
                reply.reply(wrapError(exception));
            }
        });
    }

    private static void sync(BinaryMessenger messenger, Object api, String name, SyncCall call) {
        // The call's return value is replied as a one-element list; a throw from the call is
        // caught by register.
        register(messenger, PigeonCodec.INSTANCE, api, name, (args, reply) -> reply.reply(Collections.singletonList(call.call(args))));
    }

    private static void async(BinaryMessenger messenger, Object api, String name, AsyncCall call) {
        // The Result given to the implementation turns success into [value] and error into
        // wrapError's list.
        register(messenger, PigeonCodec.INSTANCE, api, name, (args, reply) -> call.call(args, new Result<Object>() {
            public void success(Object result) {
                reply.reply(Collections.singletonList(result));
            }

            public void error(@NonNull Throwable error) {
                reply.reply(wrapError(error));
            }
        }));
    }

    // Initialisation calls. industryInitParam and setServerAddressByUrl return nothing and reply
    // [null] as soon as they return; the other three answer through Result with an OriginResponse.
    public interface XCloudInitApiHost {
        void init(@NonNull String param, @NonNull Result<OriginResponse> result);
        void industryInitParam(@NonNull String uuid, @NonNull String appKey, @NonNull String appSecret, @NonNull Long nMode);
        void setServerIPAndPort(@NonNull String ip_ddns, @NonNull String ip_lan, @NonNull Long tcp_port_ddns, @NonNull Long tcp_port_lan, @NonNull Result<OriginResponse> result);
        void setServerAddressByUrl(@NonNull String url, @NonNull String urlHttpsValue);
        void initBasicInfo(@NonNull String jsonParam, @NonNull Result<OriginResponse> result);

        static @NonNull MessageCodec<Object> getCodec() {
            return PigeonCodec.INSTANCE;
        }

        static void setup(@NonNull BinaryMessenger m, @Nullable XCloudInitApiHost api) {
            // init's only argument is the string at index 0, and it answers later through r.
            async(m, api, "XCloudInitApiHost.init", (a, r) -> api.init((String) a.get(0), r));
            sync(m, api, "XCloudInitApiHost.industryInitParam", a -> {
                // nMode at index 3 is widened to a Long through n, and the reply is [null] once
                // the call returns.
                api.industryInitParam((String) a.get(0), (String) a.get(1), (String) a.get(2), n(a, 3));
                return null;
            });
            // The two ports at indices 2 and 3 go through n, so ports sent as small Dart ints
            // arrive as Longs.
            async(m, api, "XCloudInitApiHost.setServerIPAndPort", (a, r) -> api.setServerIPAndPort((String) a.get(0), (String) a.get(1), n(a, 2), n(a, 3), r));
            sync(m, api, "XCloudInitApiHost.setServerAddressByUrl", a -> {
                // Two strings, the URL and its HTTPS value, with no numbers to widen.
                api.setServerAddressByUrl((String) a.get(0), (String) a.get(1));
                return null;
            });
            async(m, api, "XCloudInitApiHost.initBasicInfo", (a, r) -> api.initBasicInfo((String) a.get(0), r));
        }
    }

    // Account, login, registration, verification-code and device-list calls. Every method answers
    // asynchronously with an OriginResponse and takes mode as its last argument before the Result,
    // decoded through n.
    public interface XCloudAccountApiHost {
        void loginAndGetDevList(@NonNull String userName, @NonNull String password, @NonNull Long mode, @NonNull Result<OriginResponse> result);
        void loginOut(@NonNull Long mode, @NonNull Result<OriginResponse> result);
        void emailRegister(@NonNull String emailAccount, @NonNull String password, @NonNull Long mode, @NonNull Result<OriginResponse> result);
        void checkUserIsActivated(@NonNull String userName, @NonNull Long mode, @NonNull Result<OriginResponse> result);
        void addDevice(@NonNull String deviceSnid, @NonNull Long mode, @NonNull Result<OriginResponse> result);
        void removeDevice(@NonNull String deviceSnid, @NonNull Long mode, @NonNull Result<OriginResponse> result);
        void getDevState(@NonNull String sn, @NonNull Long mode, @NonNull Result<OriginResponse> result);
        void getUserInfo(@NonNull Long mode, @NonNull Result<OriginResponse> result);
        void accountCancellation(@NonNull String userName, @NonNull Long mode, @NonNull Result<OriginResponse> result);
        void resetAccountPwd(@NonNull String email, @NonNull Long mode, @NonNull Result<OriginResponse> result);
        void forgetPwdToGetCode(@NonNull String userName, @NonNull String countryCode, @NonNull Long mode, @NonNull Result<OriginResponse> result);
        void forgetPwdToResetPwd(@NonNull String userName, @NonNull String verCode, @NonNull String newPwd, @NonNull Long mode, @NonNull Result<OriginResponse> result);
        void forgetPwdToResetPwdBySendEmail(@NonNull String email, @NonNull Long mode, @NonNull Result<OriginResponse> result);
        void checkResetPwdIsActivated(@NonNull String email, @NonNull Long mode, @NonNull Result<OriginResponse> result);
        void getAreaCode(@NonNull Long mode, @NonNull Result<OriginResponse> result);
        void getPhoneSupportAreaCodeAndUrl(@NonNull Long mode, @NonNull Result<OriginResponse> result);
        void registerToGetChinaPhoneCode(@NonNull String userName, @NonNull Long mode, @NonNull Result<OriginResponse> result);
        void getGlobalPhoneCode(@NonNull String userName, @NonNull String areaCode, @NonNull Long mode, @NonNull Result<OriginResponse> result);
        void xcRegisterToCheckCode(@NonNull String userName, @NonNull String verCode, @NonNull Long mode, @NonNull Result<OriginResponse> result);
        void xcResetPasswordToCheckCode(@NonNull String userName, @NonNull String verCode, @NonNull Long mode, @NonNull Result<OriginResponse> result);
        void registerWithPhone(@NonNull String userName, @NonNull String password, @NonNull Long mode, @NonNull Result<OriginResponse> result);
        void xcEncodeInfo(@NonNull String data, @NonNull Long saveType, @NonNull Long mode, @NonNull Result<OriginResponse> result);
        void xcDecodeInfo(@NonNull String userName, @NonNull Long mode, @NonNull Result<OriginResponse> result);
        void xcSmsLoginToGetCode(@NonNull String phone, @NonNull Long mode, @NonNull Result<OriginResponse> result);
        void xcSmsLoginAndGetDevList(@NonNull String account, @NonNull String vercode, @NonNull Long mode, @NonNull Result<OriginResponse> result);
        void xcQueryDeviceList(@NonNull Long mode, @NonNull Result<OriginResponse> result);
        void xcGetAccessToken(@NonNull Long mode, @NonNull Result<OriginResponse> result);
        void xcGetRealAccessToken(@NonNull Long mode, @NonNull Result<OriginResponse> result);
        void xcModifyAccountNickName(@NonNull String nickName, @NonNull Long mode, @NonNull Result<OriginResponse> result);
        void xcGetVerCodeForBindAccount(@NonNull String userName, @NonNull String areaCode, @NonNull Long mode, @NonNull Result<OriginResponse> result);
        void xcAccountBindPhoneOrEmail(@NonNull String userName, @NonNull String verCode, @NonNull Long mode, @NonNull Result<OriginResponse> result);
        void xcSubscribeInfoFromServer(@NonNull String snid, @NonNull Long mode, @NonNull Result<OriginResponse> result);
        void xcUnsubscribeInfoFromServer(@NonNull String snid, @NonNull Long mode, @NonNull Result<OriginResponse> result);
        void xcEditDeviceInfo(@NonNull String data, @NonNull Long mode, @NonNull Result<OriginResponse> result);

        static @NonNull MessageCodec<Object> getCodec() {
            return PigeonCodec.INSTANCE;
        }

        static void setup(@NonNull BinaryMessenger m, @Nullable XCloudAccountApiHost api) {
            // The arguments ["user", "pw", 1] become loginAndGetDevList("user", "pw", 1L, r): the
            // strings are cast by index and the mode is widened by n.
            async(m, api, "XCloudAccountApiHost.loginAndGetDevList", (a, r) -> api.loginAndGetDevList((String) a.get(0), (String) a.get(1), n(a, 2), r));
            // With no other argument, mode sits at index 0.
            async(m, api, "XCloudAccountApiHost.loginOut", (a, r) -> api.loginOut(n(a, 0), r));
            async(m, api, "XCloudAccountApiHost.emailRegister", (a, r) -> api.emailRegister((String) a.get(0), (String) a.get(1), n(a, 2), r));
            async(m, api, "XCloudAccountApiHost.checkUserIsActivated", (a, r) -> api.checkUserIsActivated((String) a.get(0), n(a, 1), r));
            async(m, api, "XCloudAccountApiHost.addDevice", (a, r) -> api.addDevice((String) a.get(0), n(a, 1), r));
            async(m, api, "XCloudAccountApiHost.removeDevice", (a, r) -> api.removeDevice((String) a.get(0), n(a, 1), r));
            async(m, api, "XCloudAccountApiHost.getDevState", (a, r) -> api.getDevState((String) a.get(0), n(a, 1), r));
            async(m, api, "XCloudAccountApiHost.getUserInfo", (a, r) -> api.getUserInfo(n(a, 0), r));
            async(m, api, "XCloudAccountApiHost.accountCancellation", (a, r) -> api.accountCancellation((String) a.get(0), n(a, 1), r));
            async(m, api, "XCloudAccountApiHost.resetAccountPwd", (a, r) -> api.resetAccountPwd((String) a.get(0), n(a, 1), r));
            async(m, api, "XCloudAccountApiHost.forgetPwdToGetCode", (a, r) -> api.forgetPwdToGetCode((String) a.get(0), (String) a.get(1), n(a, 2), r));
            // Three strings at indices 0 to 2, then mode at index 3.
            async(m, api, "XCloudAccountApiHost.forgetPwdToResetPwd", (a, r) -> api.forgetPwdToResetPwd((String) a.get(0), (String) a.get(1), (String) a.get(2), n(a, 3), r));
            async(m, api, "XCloudAccountApiHost.forgetPwdToResetPwdBySendEmail", (a, r) -> api.forgetPwdToResetPwdBySendEmail((String) a.get(0), n(a, 1), r));
            async(m, api, "XCloudAccountApiHost.checkResetPwdIsActivated", (a, r) -> api.checkResetPwdIsActivated((String) a.get(0), n(a, 1), r));
            async(m, api, "XCloudAccountApiHost.getAreaCode", (a, r) -> api.getAreaCode(n(a, 0), r));
            async(m, api, "XCloudAccountApiHost.getPhoneSupportAreaCodeAndUrl", (a, r) -> api.getPhoneSupportAreaCodeAndUrl(n(a, 0), r));
            async(m, api, "XCloudAccountApiHost.registerToGetChinaPhoneCode", (a, r) -> api.registerToGetChinaPhoneCode((String) a.get(0), n(a, 1), r));
            async(m, api, "XCloudAccountApiHost.getGlobalPhoneCode", (a, r) -> api.getGlobalPhoneCode((String) a.get(0), (String) a.get(1), n(a, 2), r));
            async(m, api, "XCloudAccountApiHost.xcRegisterToCheckCode", (a, r) -> api.xcRegisterToCheckCode((String) a.get(0), (String) a.get(1), n(a, 2), r));
            async(m, api, "XCloudAccountApiHost.xcResetPasswordToCheckCode", (a, r) -> api.xcResetPasswordToCheckCode((String) a.get(0), (String) a.get(1), n(a, 2), r));
            async(m, api, "XCloudAccountApiHost.registerWithPhone", (a, r) -> api.registerWithPhone((String) a.get(0), (String) a.get(1), n(a, 2), r));
            // Two numbers here, saveType at index 1 and mode at index 2, both widened through n.
            async(m, api, "XCloudAccountApiHost.xcEncodeInfo", (a, r) -> api.xcEncodeInfo((String) a.get(0), n(a, 1), n(a, 2), r));
            async(m, api, "XCloudAccountApiHost.xcDecodeInfo", (a, r) -> api.xcDecodeInfo((String) a.get(0), n(a, 1), r));
            async(m, api, "XCloudAccountApiHost.xcSmsLoginToGetCode", (a, r) -> api.xcSmsLoginToGetCode((String) a.get(0), n(a, 1), r));
            async(m, api, "XCloudAccountApiHost.xcSmsLoginAndGetDevList", (a, r) -> api.xcSmsLoginAndGetDevList((String) a.get(0), (String) a.get(1), n(a, 2), r));
            async(m, api, "XCloudAccountApiHost.xcQueryDeviceList", (a, r) -> api.xcQueryDeviceList(n(a, 0), r));
            async(m, api, "XCloudAccountApiHost.xcGetAccessToken", (a, r) -> api.xcGetAccessToken(n(a, 0), r));
            async(m, api, "XCloudAccountApiHost.xcGetRealAccessToken", (a, r) -> api.xcGetRealAccessToken(n(a, 0), r));
            async(m, api, "XCloudAccountApiHost.xcModifyAccountNickName", (a, r) -> api.xcModifyAccountNickName((String) a.get(0), n(a, 1), r));
            async(m, api, "XCloudAccountApiHost.xcGetVerCodeForBindAccount", (a, r) -> api.xcGetVerCodeForBindAccount((String) a.get(0), (String) a.get(1), n(a, 2), r));
            async(m, api, "XCloudAccountApiHost.xcAccountBindPhoneOrEmail", (a, r) -> api.xcAccountBindPhoneOrEmail((String) a.get(0), (String) a.get(1), n(a, 2), r));
            async(m, api, "XCloudAccountApiHost.xcSubscribeInfoFromServer", (a, r) -> api.xcSubscribeInfoFromServer((String) a.get(0), n(a, 1), r));
            async(m, api, "XCloudAccountApiHost.xcUnsubscribeInfoFromServer", (a, r) -> api.xcUnsubscribeInfoFromServer((String) a.get(0), n(a, 1), r));
            // The data string at index 0 is passed on uninterpreted.
            async(m, api, "XCloudAccountApiHost.xcEditDeviceInfo", (a, r) -> api.xcEditDeviceInfo((String) a.get(0), n(a, 1), r));
        }
    }

    // Device control, configuration, search and transfer calls. The sync methods return an
    // OriginResponse that is replied at once under tag 129. The others answer through Result, and
    // stopDistribute and xcDeviceSleep answer Void, which gives [null].
    public interface XCloudDeviceApiHost {
        void ptzControl(@NonNull String deviceId, @NonNull Long channel, @NonNull String action, @NonNull Long param0, @NonNull Long param1, @NonNull Long param2, @NonNull Result<OriginResponse> result);
        @NonNull OriginResponse xcDevPtzPreset(@NonNull String deviceId, @NonNull Long channel, @NonNull String action, @NonNull Long param0, @NonNull Long param1);
        @NonNull OriginResponse xcDevSetPtzTourPoint(@NonNull String deviceId, @NonNull Long channel, @NonNull Long index, @NonNull Long index1, @NonNull Long param0, @NonNull Boolean param1);
        @NonNull OriginResponse xcDevDeleteDevPtzTour(@NonNull String deviceId, @NonNull Long channel, @NonNull Long index);
        @NonNull OriginResponse xcDevPtzTour(@NonNull String deviceId, @NonNull Long channel, @NonNull Long index, @NonNull Boolean result, @NonNull Long param2);
        void startWifiConfig(@NonNull String ssid, @NonNull String pwd, @NonNull Long authMode, @NonNull Long ip, @NonNull Long mask, @NonNull Long gateway, @NonNull Long dns0, @NonNull Long dns1, @NonNull Long port, @NonNull Long seq, @NonNull Result<OriginResponse> result);
        void stopDistribute(@NonNull Long seq, @NonNull Result<Void> result);
        void findRecordFile(@NonNull String time0, @NonNull String time1, @NonNull Long seq, @NonNull Result<OriginResponse> result);
        void finRecordByTime(@NonNull String time0, @NonNull String time1, @NonNull Long seq, @NonNull Result<OriginResponse> result);
        void findCloudRecordFile(@NonNull String deviceId, @NonNull Long start, @NonNull Result<OriginResponse> result);
        void findCloudRecordAxis(@NonNull String deviceId, @NonNull Long start, @NonNull Result<OriginResponse> result);
        void deviceLogin(@NonNull String deviceId, @NonNull Long seq, @NonNull Result<OriginResponse> result);
        void devGetChnConfig(@NonNull String deviceId, @NonNull Long channel, @NonNull String configName, @NonNull Long timeout, @NonNull Long retry, @NonNull Long seq, @NonNull Result<OriginResponse> result);
        void devSetChnConfig(@NonNull String deviceId, @NonNull Long channel, @NonNull String configName, @NonNull String configValue, @NonNull Long type, @NonNull Long timeout, @NonNull Long retry, @NonNull Long seq, @NonNull Result<OriginResponse> result);
        void devGetSysConfig(@NonNull String deviceId, @NonNull String configName, @NonNull Long timeout, @NonNull Long retry, @NonNull Long seq, @NonNull Result<OriginResponse> result);
        void devSetSysConfig(@NonNull String deviceId, @NonNull String configName, @NonNull String configValue, @NonNull Long type, @NonNull Long timeout, @NonNull Long retry, @NonNull Long seq, @NonNull Result<OriginResponse> result);
        void xcDeviceSystemConfigNotLogin(@NonNull String deviceId, @NonNull String configName, @Nullable String configValue, @NonNull Long type, @NonNull Long timeout, @NonNull Long retryTime, @NonNull Long seq, @NonNull Result<OriginResponse> result);
        void xcDeviceChannelConfigNotLogin(@NonNull String deviceId, @NonNull Long channel, @NonNull String configName, @Nullable String configValue, @NonNull Long type, @NonNull Long timeout, @NonNull Long retryTime, @NonNull Long seq, @NonNull Result<OriginResponse> result);
        void xcDeviceResetPwd(@NonNull String deviceId, @NonNull String userName, @NonNull String oldPwd, @NonNull String newPwd, @NonNull Long retryTime, @NonNull Result<OriginResponse> result);
        void xcDeviceSDCalendar(@NonNull String deviceId, @NonNull String time, @NonNull Long channel, @NonNull Long seq, @NonNull Result<OriginResponse> result);
        void setLocalUserNameAndPwd(@NonNull String deviceId, @NonNull String userName, @NonNull String pwd, @NonNull Long seq, @NonNull Result<OriginResponse> result);
        @NonNull OriginResponse devGetLocalUserName(@NonNull String deviceId);
        @NonNull OriginResponse devGetLocalPassword(@NonNull String deviceId);
        @NonNull OriginResponse devGetCurNetType(@NonNull String deviceId);
        @NonNull OriginResponse xcGetDeviceToken(@NonNull String deviceId, @NonNull Long type);
        @NonNull OriginResponse xcSetDeviceToken(@NonNull String deviceId, @NonNull String token, @NonNull Long type);
        @NonNull OriginResponse xcLoginOut(@NonNull String deviceId, @NonNull Long userHandle);
        @NonNull OriginResponse xcParseRandomUserInfo(@NonNull String deviceId, @NonNull String result, @NonNull Long userHandle);
        @NonNull OriginResponse xcDeviceUpgradeByFile(@NonNull String deviceId, @NonNull String filePath, @NonNull Long userHandle);
        void xcGetDeviceInfo(@NonNull String deviceId, @NonNull String typeName, @NonNull Long timeout, @NonNull Result<OriginResponse> result);
        void searchDevices(@NonNull Long time, @NonNull Long seq, @NonNull Result<OriginResponse> result);
        @NonNull OriginResponse xcDeviceIsSearched(@NonNull String deviceId);
        @NonNull OriginResponse xcAddSharedDeviceInfoToDC(@NonNull String sn);
        void xcStartSendFileToDevice(@NonNull String deviceId, @NonNull String remotePath, @NonNull String remoteFileName, @NonNull Long timeout, @NonNull Long seq, @NonNull Result<OriginResponse> result);
        void xcStopSendFileToDevice(@NonNull Long userHandle, @NonNull Long seq, @NonNull Result<OriginResponse> result);
        void xcGetDeviceState(@NonNull String deviceId, @NonNull Long type, @NonNull Result<OriginResponse> result);
        void xcDeviceWakeup(@NonNull String deviceId, @NonNull Long userHandle, @NonNull Long seq, @NonNull Result<OriginResponse> result);
        void xcDeviceSleep(@NonNull String deviceId, @NonNull Result<Void> result);

        static @NonNull MessageCodec<Object> getCodec() {
            return PigeonCodec.INSTANCE;
        }

        static void setup(@NonNull BinaryMessenger m, @Nullable XCloudDeviceApiHost api) {
            // ptzControl: deviceId and action are strings at indices 0 and 2; the channel and the
            // three params at indices 1, 3, 4 and 5 go through n.
            async(m, api, "XCloudDeviceApiHost.ptzControl", (a, r) -> api.ptzControl((String) a.get(0), n(a, 1), (String) a.get(2), n(a, 3), n(a, 4), n(a, 5), r));
            // A sync call runs inside the message handler, and with no task queue given that
            // handler runs on the platform's main thread until the call returns.
            sync(m, api, "XCloudDeviceApiHost.xcDevPtzPreset", a -> api.xcDevPtzPreset((String) a.get(0), n(a, 1), (String) a.get(2), n(a, 3), n(a, 4)));
            // Booleans are cast directly, since the standard codec decodes Dart bools as Boolean;
            // only numbers need n.
            sync(m, api, "XCloudDeviceApiHost.xcDevSetPtzTourPoint", a -> api.xcDevSetPtzTourPoint((String) a.get(0), n(a, 1), n(a, 2), n(a, 3), n(a, 4), (Boolean) a.get(5)));
            sync(m, api, "XCloudDeviceApiHost.xcDevDeleteDevPtzTour", a -> api.xcDevDeleteDevPtzTour((String) a.get(0), n(a, 1), n(a, 2)));
            // Here the Boolean sits at index 3, between numbers.
            sync(m, api, "XCloudDeviceApiHost.xcDevPtzTour", a -> api.xcDevPtzTour((String) a.get(0), n(a, 1), n(a, 2), (Boolean) a.get(3), n(a, 4)));
            // Two strings, then eight numbers at indices 2 to 9, from authMode through seq, all
            // widened by n.
            async(m, api, "XCloudDeviceApiHost.startWifiConfig", (a, r) -> api.startWifiConfig((String) a.get(0), (String) a.get(1), n(a, 2), n(a, 3), n(a, 4), n(a, 5), n(a, 6), n(a, 7), n(a, 8), n(a, 9), r));
            // The only argument is the seq; the Void result replies [null].
            async(m, api, "XCloudDeviceApiHost.stopDistribute", (a, r) -> api.stopDistribute(n(a, 0), r));
            async(m, api, "XCloudDeviceApiHost.findRecordFile", (a, r) -> api.findRecordFile((String) a.get(0), (String) a.get(1), n(a, 2), r));
            async(m, api, "XCloudDeviceApiHost.finRecordByTime", (a, r) -> api.finRecordByTime((String) a.get(0), (String) a.get(1), n(a, 2), r));
            // The start value at index 1 goes through n, so a start time sent as a large Dart int
            // keeps its full Long value.
            async(m, api, "XCloudDeviceApiHost.findCloudRecordFile", (a, r) -> api.findCloudRecordFile((String) a.get(0), n(a, 1), r));
            async(m, api, "XCloudDeviceApiHost.findCloudRecordAxis", (a, r) -> api.findCloudRecordAxis((String) a.get(0), n(a, 1), r));
            async(m, api, "XCloudDeviceApiHost.deviceLogin", (a, r) -> api.deviceLogin((String) a.get(0), n(a, 1), r));
            // The number at index 1 is the channel; the config name is the string at index 2, and
            // indices 3 to 5 hold timeout, retry and seq.
            async(m, api, "XCloudDeviceApiHost.devGetChnConfig", (a, r) -> api.devGetChnConfig((String) a.get(0), n(a, 1), (String) a.get(2), n(a, 3), n(a, 4), n(a, 5), r));
            // Set differs from get by the config value at index 3 and the type at index 4, which
            // shift timeout, retry and seq to indices 5, 6 and 7.
            async(m, api, "XCloudDeviceApiHost.devSetChnConfig", (a, r) -> api.devSetChnConfig((String) a.get(0), n(a, 1), (String) a.get(2), (String) a.get(3), n(a, 4), n(a, 5), n(a, 6), n(a, 7), r));
            async(m, api, "XCloudDeviceApiHost.devGetSysConfig", (a, r) -> api.devGetSysConfig((String) a.get(0), (String) a.get(1), n(a, 2), n(a, 3), n(a, 4), r));
            async(m, api, "XCloudDeviceApiHost.devSetSysConfig", (a, r) -> api.devSetSysConfig((String) a.get(0), (String) a.get(1), (String) a.get(2), n(a, 3), n(a, 4), n(a, 5), n(a, 6), r));
            // configValue at index 2 may be null; the cast passes null through unchanged.
            async(m, api, "XCloudDeviceApiHost.xcDeviceSystemConfigNotLogin", (a, r) -> api.xcDeviceSystemConfigNotLogin((String) a.get(0), (String) a.get(1), (String) a.get(2), n(a, 3), n(a, 4), n(a, 5), n(a, 6), r));
            // Like the system variant with the channel inserted at index 1, which moves every
            // later argument one place along.
            async(m, api, "XCloudDeviceApiHost.xcDeviceChannelConfigNotLogin", (a, r) -> api.xcDeviceChannelConfigNotLogin((String) a.get(0), n(a, 1), (String) a.get(2), (String) a.get(3), n(a, 4), n(a, 5), n(a, 6), n(a, 7), r));
            // Four strings at indices 0 to 3, then retryTime at index 4.
            async(m, api, "XCloudDeviceApiHost.xcDeviceResetPwd", (a, r) -> api.xcDeviceResetPwd((String) a.get(0), (String) a.get(1), (String) a.get(2), (String) a.get(3), n(a, 4), r));
            // The time is a string at index 1, and the channel and seq follow as numbers.
            async(m, api, "XCloudDeviceApiHost.xcDeviceSDCalendar", (a, r) -> api.xcDeviceSDCalendar((String) a.get(0), (String) a.get(1), n(a, 2), n(a, 3), r));
            async(m, api, "XCloudDeviceApiHost.setLocalUserNameAndPwd", (a, r) -> api.setLocalUserNameAndPwd((String) a.get(0), (String) a.get(1), (String) a.get(2), n(a, 3), r));
            // These getters run synchronously and reply [OriginResponse].
            sync(m, api, "XCloudDeviceApiHost.devGetLocalUserName", a -> api.devGetLocalUserName((String) a.get(0)));
            sync(m, api, "XCloudDeviceApiHost.devGetLocalPassword", a -> api.devGetLocalPassword((String) a.get(0)));
            sync(m, api, "XCloudDeviceApiHost.devGetCurNetType", a -> api.devGetCurNetType((String) a.get(0)));
            // The type at index 1 is the only number.
            sync(m, api, "XCloudDeviceApiHost.xcGetDeviceToken", a -> api.xcGetDeviceToken((String) a.get(0), n(a, 1)));
            sync(m, api, "XCloudDeviceApiHost.xcSetDeviceToken", a -> api.xcSetDeviceToken((String) a.get(0), (String) a.get(1), n(a, 2)));
            // The userHandle at index 1 is widened to a Long.
            sync(m, api, "XCloudDeviceApiHost.xcLoginOut", a -> api.xcLoginOut((String) a.get(0), n(a, 1)));
            sync(m, api, "XCloudDeviceApiHost.xcParseRandomUserInfo", a -> api.xcParseRandomUserInfo((String) a.get(0), (String) a.get(1), n(a, 2)));
            sync(m, api, "XCloudDeviceApiHost.xcDeviceUpgradeByFile", a -> api.xcDeviceUpgradeByFile((String) a.get(0), (String) a.get(1), n(a, 2)));
            async(m, api, "XCloudDeviceApiHost.xcGetDeviceInfo", (a, r) -> api.xcGetDeviceInfo((String) a.get(0), (String) a.get(1), n(a, 2), r));
            // Both arguments, time and seq, are numbers.
            async(m, api, "XCloudDeviceApiHost.searchDevices", (a, r) -> api.searchDevices(n(a, 0), n(a, 1), r));
            sync(m, api, "XCloudDeviceApiHost.xcDeviceIsSearched", a -> api.xcDeviceIsSearched((String) a.get(0)));
            sync(m, api, "XCloudDeviceApiHost.xcAddSharedDeviceInfoToDC", a -> api.xcAddSharedDeviceInfoToDC((String) a.get(0)));
            // Three strings at indices 0 to 2, then timeout and seq.
            async(m, api, "XCloudDeviceApiHost.xcStartSendFileToDevice", (a, r) -> api.xcStartSendFileToDevice((String) a.get(0), (String) a.get(1), (String) a.get(2), n(a, 3), n(a, 4), r));
            // Two numbers and no string: userHandle at index 0 and seq at index 1.
            async(m, api, "XCloudDeviceApiHost.xcStopSendFileToDevice", (a, r) -> api.xcStopSendFileToDevice(n(a, 0), n(a, 1), r));
            async(m, api, "XCloudDeviceApiHost.xcGetDeviceState", (a, r) -> api.xcGetDeviceState((String) a.get(0), n(a, 1), r));
            async(m, api, "XCloudDeviceApiHost.xcDeviceWakeup", (a, r) -> api.xcDeviceWakeup((String) a.get(0), n(a, 1), n(a, 2), r));
            // Answers Result<Void>: success(null) replies [null].
            async(m, api, "XCloudDeviceApiHost.xcDeviceSleep", (a, r) -> api.xcDeviceSleep((String) a.get(0), r));
        }
    }

    // Alarm message calls, all asynchronous with an OriginResponse; getPhoneToken takes no
    // argument, and each of the rest ends with mode.
    public interface XCloudAlarmMessageApiHost {
        void alarmInit(@NonNull String data, @NonNull Long mode, @NonNull Result<OriginResponse> result);
        void getPhoneToken(@NonNull Result<OriginResponse> result);
        void queryAlarmMsgList(@NonNull String data, @NonNull Long mode, @NonNull Result<OriginResponse> result);
        void deleteAlarmMessages(@NonNull String data, @NonNull Long mode, @NonNull Result<OriginResponse> result);
        void subscribeDeviceAlarmMessages(@NonNull String data, @NonNull Long mode, @NonNull Result<OriginResponse> result);
        void unsubscribeDevicesAlarmMessages(@NonNull String data, @NonNull Long mode, @NonNull Result<OriginResponse> result);
        void alarmQuerySubscribeStatus(@NonNull String snidList, @NonNull Long mode, @NonNull Result<OriginResponse> result);
        void xcAlarmCalendar(@NonNull String snidList, @NonNull String time, @NonNull Long mode, @NonNull Result<OriginResponse> result);

        static @NonNull MessageCodec<Object> getCodec() {
            return PigeonCodec.INSTANCE;
        }

        static void setup(@NonNull BinaryMessenger m, @Nullable XCloudAlarmMessageApiHost api) {
            async(m, api, "XCloudAlarmMessageApiHost.alarmInit", (a, r) -> api.alarmInit((String) a.get(0), n(a, 1), r));
            // The argument list is not read.
            async(m, api, "XCloudAlarmMessageApiHost.getPhoneToken", (a, r) -> api.getPhoneToken(r));
            async(m, api, "XCloudAlarmMessageApiHost.queryAlarmMsgList", (a, r) -> api.queryAlarmMsgList((String) a.get(0), n(a, 1), r));
            async(m, api, "XCloudAlarmMessageApiHost.deleteAlarmMessages", (a, r) -> api.deleteAlarmMessages((String) a.get(0), n(a, 1), r));
            async(m, api, "XCloudAlarmMessageApiHost.subscribeDeviceAlarmMessages", (a, r) -> api.subscribeDeviceAlarmMessages((String) a.get(0), n(a, 1), r));
            async(m, api, "XCloudAlarmMessageApiHost.unsubscribeDevicesAlarmMessages", (a, r) -> api.unsubscribeDevicesAlarmMessages((String) a.get(0), n(a, 1), r));
            async(m, api, "XCloudAlarmMessageApiHost.alarmQuerySubscribeStatus", (a, r) -> api.alarmQuerySubscribeStatus((String) a.get(0), n(a, 1), r));
            // xcAlarmCalendar is the only one with two strings before the mode.
            async(m, api, "XCloudAlarmMessageApiHost.xcAlarmCalendar", (a, r) -> api.xcAlarmCalendar((String) a.get(0), (String) a.get(1), n(a, 2), r));
        }
    }

    // One method: a string of device ids and a seq, answered asynchronously with an
    // OriginResponse.
    public interface XCloudDeviceCloudServiceApiHost {
        void xcDevsGetCapAbility(@NonNull String deviceIds, @NonNull Long seq, @NonNull Result<OriginResponse> result);

        static @NonNull MessageCodec<Object> getCodec() {
            return PigeonCodec.INSTANCE;
        }

        static void setup(@NonNull BinaryMessenger m, @Nullable XCloudDeviceCloudServiceApiHost api) {
            async(m, api, "XCloudDeviceCloudServiceApiHost.xcDevsGetCapAbility", (a, r) -> api.xcDevsGetCapAbility((String) a.get(0), n(a, 1), r));
        }
    }

    // Phone network and Bluetooth calls, all asynchronous with an OriginResponse; seven of them
    // take a seq as their last argument, and xcBlueToothIsEnable takes none.
    public interface XCloudNetApiHost {
        void xcWifiGetSSID(@NonNull Long seq, @NonNull Result<OriginResponse> result);
        void xcWifiGetMac(@NonNull Long seq, @NonNull Result<OriginResponse> result);
        void xcGetPhoneIp(@NonNull Long seq, @NonNull Result<OriginResponse> result);
        void xcBlueToothSearchStart(@NonNull Long seq, @NonNull Result<OriginResponse> result);
        void xcBlueToothSearchStop(@NonNull Long seq, @NonNull Result<OriginResponse> result);
        void xcBlueToothConnectDevice(@NonNull String deviceMacId, @NonNull String serviceUUID, @NonNull Long seq, @NonNull Result<OriginResponse> result);
        void xcBlueToothWriteDataToDevice(@NonNull String characteristicId, @NonNull String base64Data, @NonNull String deviceMacId, @NonNull Long seq, @NonNull Result<OriginResponse> result);
        void xcBlueToothIsEnable(@NonNull Result<OriginResponse> result);

        static @NonNull MessageCodec<Object> getCodec() {
            return PigeonCodec.INSTANCE;
        }

        static void setup(@NonNull BinaryMessenger m, @Nullable XCloudNetApiHost api) {
            async(m, api, "XCloudNetApiHost.xcWifiGetSSID", (a, r) -> api.xcWifiGetSSID(n(a, 0), r));
            async(m, api, "XCloudNetApiHost.xcWifiGetMac", (a, r) -> api.xcWifiGetMac(n(a, 0), r));
            async(m, api, "XCloudNetApiHost.xcGetPhoneIp", (a, r) -> api.xcGetPhoneIp(n(a, 0), r));
            async(m, api, "XCloudNetApiHost.xcBlueToothSearchStart", (a, r) -> api.xcBlueToothSearchStart(n(a, 0), r));
            async(m, api, "XCloudNetApiHost.xcBlueToothSearchStop", (a, r) -> api.xcBlueToothSearchStop(n(a, 0), r));
            // Two strings, the MAC and the service UUID, then the seq at index 2.
            async(m, api, "XCloudNetApiHost.xcBlueToothConnectDevice", (a, r) -> api.xcBlueToothConnectDevice((String) a.get(0), (String) a.get(1), n(a, 2), r));
            // Three strings, the characteristic id, the base64 data and the MAC, then the seq at
            // index 3.
            async(m, api, "XCloudNetApiHost.xcBlueToothWriteDataToDevice", (a, r) -> api.xcBlueToothWriteDataToDevice((String) a.get(0), (String) a.get(1), (String) a.get(2), n(a, 3), r));
            async(m, api, "XCloudNetApiHost.xcBlueToothIsEnable", (a, r) -> api.xcBlueToothIsEnable(r));
        }
    }

    // Helpers that mostly return a String synchronously, replied as [string]. xcCacheBluetoothInfo
    // and log return nothing and reply [null], and only xcCheckPermissionLocationNet answers
    // through a Result<Boolean>.
    public interface XCloudUtilApiHost {
        @NonNull String xcMD5Encode(@NonNull String source);
        void xcCacheBluetoothInfo(@NonNull String value);
        void xcCheckPermissionLocationNet(@NonNull Result<Boolean> result);
        @NonNull String xcEncryptServerKey(@NonNull String password);
        @NonNull String xcServerKeyFilter(@NonNull String password);
        @NonNull String xcEncryptDevInfo(@NonNull String source);
        @NonNull String xcDecryptDevInfo(@NonNull String source);
        @NonNull String xcAesEncryptToHexString(@NonNull String content, @NonNull String secretKey, @NonNull Boolean keyFilter);
        @NonNull String xcAesDecryptToHexString(@NonNull String hexString, @NonNull String secretKey, @NonNull Boolean keyFilter);
        @NonNull String xcDesDecryptToHexString(@NonNull String password, @NonNull Boolean keyFilter);
        @NonNull String xcDesEncryptToHexString(@NonNull String password, @NonNull Boolean keyFilter);
        void log(@NonNull String msgTag);

        static @NonNull MessageCodec<Object> getCodec() {
            return PigeonCodec.INSTANCE;
        }

        static void setup(@NonNull BinaryMessenger m, @Nullable XCloudUtilApiHost api) {
            // The returned String is the whole reply value, wrapped in a one-element list.
            sync(m, api, "XCloudUtilApiHost.xcMD5Encode", a -> api.xcMD5Encode((String) a.get(0)));
            sync(m, api, "XCloudUtilApiHost.xcCacheBluetoothInfo", a -> {
                api.xcCacheBluetoothInfo((String) a.get(0));
                return null;
            });
            // The argument list is not read, and the Boolean comes back whenever r is called.
            async(m, api, "XCloudUtilApiHost.xcCheckPermissionLocationNet", (a, r) -> api.xcCheckPermissionLocationNet(r));
            sync(m, api, "XCloudUtilApiHost.xcEncryptServerKey", a -> api.xcEncryptServerKey((String) a.get(0)));
            sync(m, api, "XCloudUtilApiHost.xcServerKeyFilter", a -> api.xcServerKeyFilter((String) a.get(0)));
            sync(m, api, "XCloudUtilApiHost.xcEncryptDevInfo", a -> api.xcEncryptDevInfo((String) a.get(0)));
            sync(m, api, "XCloudUtilApiHost.xcDecryptDevInfo", a -> api.xcDecryptDevInfo((String) a.get(0)));
            // The keyFilter flag is cast straight to Boolean at index 2.
            sync(m, api, "XCloudUtilApiHost.xcAesEncryptToHexString", a -> api.xcAesEncryptToHexString((String) a.get(0), (String) a.get(1), (Boolean) a.get(2)));
            sync(m, api, "XCloudUtilApiHost.xcAesDecryptToHexString", a -> api.xcAesDecryptToHexString((String) a.get(0), (String) a.get(1), (Boolean) a.get(2)));
            // Here the flag sits at index 1, after the password.
            sync(m, api, "XCloudUtilApiHost.xcDesDecryptToHexString", a -> api.xcDesDecryptToHexString((String) a.get(0), (Boolean) a.get(1)));
            sync(m, api, "XCloudUtilApiHost.xcDesEncryptToHexString", a -> api.xcDesEncryptToHexString((String) a.get(0), (Boolean) a.get(1)));
            sync(m, api, "XCloudUtilApiHost.log", a -> {
                api.log((String) a.get(0));
                return null;
            });
        }
    }

    // Record, cloud record, picture and thumbnail download calls. xcCancelDownload is the only
    // synchronous one and replies [null]; the rest answer through Result with an OriginResponse.
    public interface XCloudMediaDownloadApiHost {
        void xcDownloadRecordByTime(@NonNull String deviceId, @NonNull String recordTime, @NonNull Long channel, @NonNull Result<OriginResponse> result);
        void xcDownloadRecordByFile(@NonNull String deviceId, @NonNull String fileName, @NonNull Long channel, @NonNull Result<OriginResponse> result);
        void xcCancelDownload(@NonNull Long handle, @NonNull Long channel);
        void xcDownloadCloudRecord(@NonNull String deviceId, @NonNull String url, @NonNull String key, @NonNull Long max_size, @NonNull Result<OriginResponse> result);
        void xcCancelDownloadCloudRecord(@NonNull Long handle, @NonNull Long channel, @NonNull Result<OriginResponse> result);
        void devAddDownloadComPicToTaskList(@NonNull String deviceId, @NonNull String remotePath, @NonNull String localPath, @NonNull Long seq, @NonNull Result<OriginResponse> result);
        void devCancelDownloadComPic(@NonNull String deviceId, @NonNull Result<OriginResponse> result);
        void xcDevDownloadRecordThumbnail(@NonNull String deviceId, @NonNull String fileName, @NonNull Long channel, @NonNull Result<OriginResponse> result);
        void xcDevCancelDownloadRecordThumbnail(@NonNull Result<OriginResponse> result);
        void xcDownloadRecordOriginalPic(@NonNull String deviceId, @NonNull String fileName, @NonNull Long channel, @NonNull Result<OriginResponse> result);

        static @NonNull MessageCodec<Object> getCodec() {
            return PigeonCodec.INSTANCE;
        }

        static void setup(@NonNull BinaryMessenger m, @Nullable XCloudMediaDownloadApiHost api) {
            async(m, api, "XCloudMediaDownloadApiHost.xcDownloadRecordByTime", (a, r) -> api.xcDownloadRecordByTime((String) a.get(0), (String) a.get(1), n(a, 2), r));
            async(m, api, "XCloudMediaDownloadApiHost.xcDownloadRecordByFile", (a, r) -> api.xcDownloadRecordByFile((String) a.get(0), (String) a.get(1), n(a, 2), r));
            sync(m, api, "XCloudMediaDownloadApiHost.xcCancelDownload", a -> {
                // Both the handle and the channel are numbers read through n.
                api.xcCancelDownload(n(a, 0), n(a, 1));
                return null;
            });
            // max_size at index 3 is the only number; the url and key are strings at indices 1 and
            // 2.
            async(m, api, "XCloudMediaDownloadApiHost.xcDownloadCloudRecord", (a, r) -> api.xcDownloadCloudRecord((String) a.get(0), (String) a.get(1), (String) a.get(2), n(a, 3), r));
            // Both the handle and the channel go through n, and the OriginResponse comes later
            // through r.
            async(m, api, "XCloudMediaDownloadApiHost.xcCancelDownloadCloudRecord", (a, r) -> api.xcCancelDownloadCloudRecord(n(a, 0), n(a, 1), r));
            // Three strings, the device id and the remote and local paths, then the seq at index
            // 3.
            async(m, api, "XCloudMediaDownloadApiHost.devAddDownloadComPicToTaskList", (a, r) -> api.devAddDownloadComPicToTaskList((String) a.get(0), (String) a.get(1), (String) a.get(2), n(a, 3), r));
            async(m, api, "XCloudMediaDownloadApiHost.devCancelDownloadComPic", (a, r) -> api.devCancelDownloadComPic((String) a.get(0), r));
            async(m, api, "XCloudMediaDownloadApiHost.xcDevDownloadRecordThumbnail", (a, r) -> api.xcDevDownloadRecordThumbnail((String) a.get(0), (String) a.get(1), n(a, 2), r));
            // Takes no argument; the decoded list is ignored.
            async(m, api, "XCloudMediaDownloadApiHost.xcDevCancelDownloadRecordThumbnail", (a, r) -> api.xcDevCancelDownloadRecordThumbnail(r));
            async(m, api, "XCloudMediaDownloadApiHost.xcDownloadRecordOriginalPic", (a, r) -> api.xcDownloadRecordOriginalPic((String) a.get(0), (String) a.get(1), n(a, 2), r));
        }
    }

    // Two play calls, each with a file string and a numeric video type.
    public interface XCloudVideoPlayApiHost {
        void xcPlayNormalVideo(@NonNull String videoFile, @NonNull Long videoType, @NonNull Result<OriginResponse> result);
        void xcPlayFishVideo(@NonNull String videoFile, @NonNull Long videoType, @NonNull Result<OriginResponse> result);

        static @NonNull MessageCodec<Object> getCodec() {
            return PigeonCodec.INSTANCE;
        }

        static void setup(@NonNull BinaryMessenger m, @Nullable XCloudVideoPlayApiHost api) {
            async(m, api, "XCloudVideoPlayApiHost.xcPlayNormalVideo", (a, r) -> api.xcPlayNormalVideo((String) a.get(0), n(a, 1), r));
            async(m, api, "XCloudVideoPlayApiHost.xcPlayFishVideo", (a, r) -> api.xcPlayFishVideo((String) a.get(0), n(a, 1), r));
        }
    }

    // Bluetooth LE calls. stopScan and dispose are synchronous and reply [null], getConnectState
    // replies its OriginResponse at once, and the rest answer through Result.
    public interface CloudBleApiHost {
        void isEnable(@NonNull Result<OriginResponse> result);
        void startScan(@NonNull Result<OriginResponse> result);
        void stopScan();
        void connect(@NonNull String mac, @NonNull Result<OriginResponse> result);
        @NonNull OriginResponse getConnectState(@NonNull String mac);
        void read(@NonNull String mac, @NonNull String characteristicUuid, @NonNull Result<OriginResponse> result);
        void write(@NonNull String mac, @NonNull String characteristicUuid, @NonNull String data, @NonNull Result<OriginResponse> result);
        void writeWIFIInfo(@NonNull String mac, @NonNull String characteristicUuid, @NonNull String ssid, @NonNull String password, @NonNull String encrypt, @NonNull Result<OriginResponse> result);
        void notify(@NonNull String mac, @NonNull String characteristicUuid, @NonNull Result<OriginResponse> result);
        void dispose();

        static @NonNull MessageCodec<Object> getCodec() {
            return PigeonCodec.INSTANCE;
        }

        static void setup(@NonNull BinaryMessenger m, @Nullable CloudBleApiHost api) {
            async(m, api, "CloudBleApiHost.isEnable", (a, r) -> api.isEnable(r));
            async(m, api, "CloudBleApiHost.startScan", (a, r) -> api.startScan(r));
            sync(m, api, "CloudBleApiHost.stopScan", a -> {
                api.stopScan();
                return null;
            });
            // connect takes only the MAC and answers later through r.
            async(m, api, "CloudBleApiHost.connect", (a, r) -> api.connect((String) a.get(0), r));
            // Sync: the OriginResponse for the MAC is replied as soon as the call returns.
            sync(m, api, "CloudBleApiHost.getConnectState", a -> api.getConnectState((String) a.get(0)));
            async(m, api, "CloudBleApiHost.read", (a, r) -> api.read((String) a.get(0), (String) a.get(1), r));
            async(m, api, "CloudBleApiHost.write", (a, r) -> api.write((String) a.get(0), (String) a.get(1), (String) a.get(2), r));
            // Five strings at indices 0 to 4: the MAC, the characteristic UUID, the ssid, the
            // password and encrypt.
            async(m, api, "CloudBleApiHost.writeWIFIInfo", (a, r) -> api.writeWIFIInfo((String) a.get(0), (String) a.get(1), (String) a.get(2), (String) a.get(3), (String) a.get(4), r));
            async(m, api, "CloudBleApiHost.notify", (a, r) -> api.notify((String) a.get(0), (String) a.get(1), r));
            sync(m, api, "CloudBleApiHost.dispose", a -> {
                api.dispose();
                return null;
            });
        }
    }
}
