// Stand-in for the camera vendor's SDK (com.lib.XCloudSDK), its cloud and its cameras: the static
// calls the plug-in makes, answered from a little state kept in this process. Nothing here
// contacts a network.
package com.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.lib.sdk.struct.SDK_SearchByTimeInfo;
import com.lib.sdk.struct.SDK_SearchByTimeResult;
import com.lib.sdk.struct.SXSDKSearchCalendarRes;
import com.lib.sdk.struct.SXSDK_CONFIG_NET_COMMON;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * How it answers:
 * <ul>
 * <li>GetId(0, callback) gives a handle; the reply to a call made with a handle goes to that
 * handle's callback, posted on the main looper, never from inside the call. msg.what is the id the
 * caller's key is built on, MsgContent.seq the seq or mode the call got (0 where it got none),
 * arg1 >= 0 when the request was met and one of the negative codes below when not (str then says
 * why, unless the reply's str carries something else).</li>
 * <li>A device is known when it is in the signed-in account's list or was set up on the LAN by
 * StartDistribute. The cameras have one channel (0); the factory login is "admin" with an empty
 * password, and the random user/password of a set-up camera logs in too. State: 1 online,
 * 2 asleep. Net type: 0 on the LAN (set up by StartDistribute), 1 through the cloud.</li>
 * <li>Recordings are made from the dates asked for: a few a day on the SD card and in the cloud
 * (none on a day of the month that divides by 7, none in the future). SD file names are
 * "yyyy-MM-dd/HH.mm.ss-HH.mm.ss.h264" with a picture of the same name ending ".jpg". Cloud clips
 * are named "cloud://DEVICE/START-STOP.mp4" (epoch seconds); that is a name, nothing is fetched.</li>
 * <li>A verification code that the cloud "sends" is random, is given back in the reply's str, and
 * is the only code the matching check/reset/bind/register/SMS-login call accepts.</li>
 * </ul>
 * Codes: -1 bad or empty parameter, -2 unknown account, -3 wrong password, -4 wrong verification
 * code, -5 not signed in, -6 already exists, -7 unknown device, -8 not found (file, record, config,
 * tour, message), -9 device asleep, -10 unknown handle, -11 not allowed, -12 cancelled, -13 no
 * device logged in on this handle.
 */
public class XCloudSDK {

    private static final String TAG = "XCloudSDK";

    private static final int E_PARAM = -1;
    private static final int E_NO_ACCOUNT = -2;
    private static final int E_PASSWORD = -3;
    private static final int E_VER_CODE = -4;
    private static final int E_NOT_SIGNED_IN = -5;
    private static final int E_EXISTS = -6;
    private static final int E_NO_DEVICE = -7;
    private static final int E_NOT_FOUND = -8;
    private static final int E_ASLEEP = -9;
    private static final int E_NO_HANDLE = -10;
    private static final int E_DENIED = -11;
    private static final int E_CANCELLED = -12;
    private static final int E_NOT_LOGGED_IN = -13;

    /**
     * Replies whose id the callers do not fix: DeviceSystemConfigAPI's config get and set.
     */
    private static final int MSG_CONFIG_GET = 5128;
    private static final int MSG_CONFIG_SET = 5129;

    private static final int STATE_ONLINE = 1;
    private static final int STATE_ASLEEP = 2;
    private static final int NET_LAN = 0;
    private static final int NET_CLOUD = 1;
    private static final int CHANNELS = 1;
    private static final int DEVICE_TYPE = 0;
    private static final int TCP_PORT = 34567;
    private static final int HTTP_PORT = 80;
    private static final String FACTORY_USER = "admin";
    private static final String CLOUD_SCHEME = "cloud://";

    private static final int KIND_LIVE = 1;
    private static final int KIND_CARD = 2;
    private static final int KIND_CLOUD = 3;
    private static final int KIND_URL = 4;
    private static final int KIND_DOWNLOAD = 5;
    private static final int KIND_URL_DOWNLOAD = 6;

    private static final String[][] AREA_CODES = {
            {"+1", "US"}, {"+44", "GB"}, {"+49", "DE"}, {"+81", "JP"}, {"+86", "CN"}, {"+91", "IN"}};

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter TIME_MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern("HH.mm.ss");
    private static final Pattern FILE_NAME = Pattern.compile(
            "(?:.*/)?(\\d{4}-\\d{2}-\\d{2})/(\\d{2}\\.\\d{2}\\.\\d{2})-(\\d{2}\\.\\d{2}\\.\\d{2})\\.(h264|jpg|png)");
    private static final Pattern CLOUD_URL = Pattern.compile("cloud://([^/]+)/(\\d+)-(\\d+)\\.mp4");

    private static final SecureRandom random = new SecureRandom();

    // --- state ---------------------------------------------------------------------------------

    private static final Map<Integer, IFunSDKResult> callbacks = new HashMap<>();
    private static int nextHandle = 1;

    private static String appUuid = "";
    private static String appKey = "";
    private static String appSecret = "";
    private static int moveCard;
    private static String basicInfo = "";
    private static String serverUrl = "";
    private static String serverHttpsUrl = "";
    private static String serverIp = "";
    private static int serverPort;
    private static String bluetoothInfo = "";
    private static String alarmInitData = "";

    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static Account signedIn;
    private static String accessToken = "";
    /** "PURPOSE\nTARGET" -> the code last sent for it. */
    private static final Map<String, String> verCodes = new HashMap<>();
    /** User names whose registration code was checked; Register needs it. */
    private static final Set<String> registerChecked = new HashSet<>();

    private static final Map<String, Camera> cameras = new LinkedHashMap<>();
    private static final Map<String, String> localUsers = new HashMap<>();
    private static final Map<String, String> localPasswords = new HashMap<>();
    private static final Map<String, String> localTokens = new HashMap<>();
    private static final Set<String> sharedDevices = new LinkedHashSet<>();
    /** The device each handle logged in to last; the record searches without a device id use it. */
    private static final Map<Integer, String> loggedIn = new HashMap<>();
    private static final Map<String, Set<Integer>> stateSubscribers = new HashMap<>();
    private static final Set<String> alarmSubscribed = new LinkedHashSet<>();
    private static int nextAlarmId = 1;

    private static final Map<Integer, Play> plays = new HashMap<>();
    private static final List<Pending> thumbnails = new ArrayList<>();
    private static final List<Pending> compressedPictures = new ArrayList<>();
    private static final List<Pending> fileSends = new ArrayList<>();
    private static Pending distribution;
    private static byte[] placeholder;

    private static final class Account {
        final String userName;
        String password;
        String nickName = "";
        String email = "";
        String phone = "";
        String appInfo;
        boolean resetLinkSent;
        /** device id -> the name this account gave it */
        final Map<String, String> devices = new LinkedHashMap<>();

        Account(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }
    }

    private static final class Camera {
        final String sn;
        final String mac;
        String ip = "";
        boolean onLan;
        boolean searched;
        int state = STATE_ONLINE;
        String user = FACTORY_USER;
        String password = "";
        String randomUser = "";
        String randomPassword = "";
        String pid = "";
        String resume = "";
        int port = TCP_PORT;
        final Map<String, String> configs = new HashMap<>();
        final Set<Integer> presets = new TreeSet<>();
        /** tour index -> its points (preset numbers) */
        final Map<Integer, List<Integer>> tours = new TreeMap<>();
        Sequence tourRun;
        final List<JSONObject> alarms = new ArrayList<>();
        final Map<String, String> receivedFiles = new LinkedHashMap<>();

        Camera(String sn) {
            this.sn = sn;
            byte[] bytes = new byte[6];
            random.nextBytes(bytes);
            // a locally administered, unicast address
            bytes[0] = (byte) ((bytes[0] & 0xFC) | 0x02);
            StringBuilder text = new StringBuilder();
            for (byte b : bytes) {
                if (text.length() > 0) {
                    text.append(':');
                }
                text.append(String.format("%02X", b & 0xFF));
            }
            mac = text.toString();
        }
    }

    /**
     * A play or a download: kind, the handle its messages go to, and what it still has to post.
     */
    private static final class Play {
        final int kind;
        final int hUser;
        final String devId;
        int position;
        Sequence run;

        Play(int kind, int hUser, String devId) {
            this.kind = kind;
            this.hUser = hUser;
            this.devId = devId;
        }
    }

    /**
     * A queued answer that a cancel can still stop.
     */
    private static final class Pending {
        final int hUser;
        final String devId;
        final int seq;
        final Sequence run;

        Pending(int hUser, String devId, int seq, Sequence run) {
            this.hUser = hUser;
            this.devId = devId;
            this.seq = seq;
            this.run = run;
        }
    }

    /**
     * Steps run one per turn of the main looper, so a cancel between two steps stops the rest.
     */
    private static final class Sequence {
        private final List<Runnable> steps = new ArrayList<>();
        private int next;
        private volatile boolean cancelled;

        Sequence reply(int hUser, int what, int arg1, int arg2, int seq, String str, byte[] data) {
            steps.add(() -> deliver(hUser, what, arg1, arg2, seq, str, data));
            return this;
        }

        Sequence step(Runnable step) {
            steps.add(step);
            return this;
        }

        /** Runs action in the same turn as the step added last, after it. */
        Sequence then(Runnable action) {
            Runnable last = steps.remove(steps.size() - 1);
            steps.add(() -> {
                last.run();
                action.run();
            });
            return this;
        }

        Sequence start() {
            post(this::runStep);
            return this;
        }

        void cancel() {
            cancelled = true;
        }

        boolean done() {
            return cancelled || next >= steps.size();
        }

        private void runStep() {
            if (cancelled || next >= steps.size()) {
                return;
            }
            steps.get(next++).run();
            if (!cancelled && next < steps.size()) {
                post(this::runStep);
            }
        }
    }

    // --- handles and replies -------------------------------------------------------------------

    /**
     * Registers callback and gives a new handle (> 0) for the calls whose replies it takes.
     */
    public static synchronized int GetId(int reserved, IFunSDKResult callback) {
        if (callback == null) {
            return E_PARAM;
        }
        int handle = nextHandle++;
        callbacks.put(handle, callback);
        return handle;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void deliver(int hUser, int what, int arg1, int arg2, int seq, String str, byte[] data) {
        IFunSDKResult callback;
        synchronized (XCloudSDK.class) {
            callback = callbacks.get(hUser);
        }
        if (callback == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        MsgContent content = new MsgContent();
        content.seq = seq;
        content.str = str;
        content.pData = data;
        callback.OnFunSDKResult(msg, content);
    }

    private static Sequence send(int hUser, int what, int arg1, int arg2, int seq, String str, byte[] data) {
        return new Sequence().reply(hUser, what, arg1, arg2, seq, str, data).start();
    }

    /**
     * One reply: on success str is the given text, on failure the reason.
     */
    private static int answer(int hUser, int what, int seq, int code, String str) {
        send(hUser, what, code, 0, seq, code < 0 ? reason(code) : str, null);
        return code;
    }

    private static String reason(int code) {
        switch (code) {
            case E_PARAM:
                return "bad or empty parameter";
            case E_NO_ACCOUNT:
                return "unknown account";
            case E_PASSWORD:
                return "wrong password";
            case E_VER_CODE:
                return "wrong verification code";
            case E_NOT_SIGNED_IN:
                return "not signed in";
            case E_EXISTS:
                return "already exists";
            case E_NO_DEVICE:
                return "unknown device";
            case E_NOT_FOUND:
                return "not found";
            case E_ASLEEP:
                return "device asleep";
            case E_NO_HANDLE:
                return "unknown handle";
            case E_DENIED:
                return "not allowed";
            case E_CANCELLED:
                return "cancelled";
            case E_NOT_LOGGED_IN:
                return "no device logged in";
            default:
                return "error " + code;
        }
    }

    // --- set-up --------------------------------------------------------------------------------

    /**
     * param: a JSON object with PlatUUID, PlatAppKey and PlatAppSecret (and PlatMovedCard).
     */
    public static synchronized int Init(String param) {
        JSONObject json = parseObject(param);
        if (json == null || empty(json.getString("PlatUUID")) || empty(json.getString("PlatAppKey"))
                || empty(json.getString("PlatAppSecret"))) {
            return E_PARAM;
        }
        appUuid = json.getString("PlatUUID");
        appKey = json.getString("PlatAppKey");
        appSecret = json.getString("PlatAppSecret");
        moveCard = json.getIntValue("PlatMovedCard");
        return 0;
    }

    public static synchronized void SetAppParams(String uuid, String key, String secret, int movedCard) {
        appUuid = text(uuid);
        appKey = text(key);
        appSecret = text(secret);
        moveCard = movedCard;
    }

    /**
     * Stores the server addresses (nothing is contacted): 0, or -1 for an empty DDNS address or a
     * port out of 1..65535.
     */
    public static synchronized int SetServerIPAndPort(String ipDdns, String ipLan, int portDdns, int portLan) {
        if (empty(ipDdns) || portDdns <= 0 || portDdns > 65535
                || (!empty(ipLan) && (portLan <= 0 || portLan > 65535))) {
            return E_PARAM;
        }
        serverIp = ipDdns;
        serverPort = portDdns;
        return 0;
    }

    public static synchronized void SetServerAddressByUrl(String url, String urlHttps) {
        serverUrl = text(url);
        serverHttpsUrl = text(urlHttps);
    }

    public static synchronized int InitBasicInfo(String json) {
        if (parseObject(json) == null) {
            return E_PARAM;
        }
        basicInfo = json;
        return 0;
    }

    public static void Log(String msg) {
        android.util.Log.i(TAG, String.valueOf(msg));
    }

    // --- accounts ------------------------------------------------------------------------------

    private static Account findAccount(String name) {
        if (empty(name)) {
            return null;
        }
        Account account = accounts.get(name);
        if (account != null) {
            return account;
        }
        for (Account a : accounts.values()) {
            if (name.equals(a.email) || name.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    private static String newCode(String purpose, String target) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        verCodes.put(purpose + "\n" + target, code);
        return code;
    }

    private static boolean codeMatches(String purpose, String target, String code) {
        return !empty(code) && code.equals(verCodes.get(purpose + "\n" + target));
    }

    private static void signIn(Account account) {
        signedIn = account;
        accessToken = randomHex(16);
    }

    private static JSONArray deviceList(Account account) {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> entry : account.devices.entrySet()) {
            Camera camera = cameraFor(entry.getKey());
            JSONObject device = new JSONObject(true);
            device.put("devId", camera.sn);
            device.put("devName", entry.getValue());
            device.put("devType", DEVICE_TYPE);
            device.put("state", camera.state);
            list.add(device);
        }
        return list;
    }

    /** Reply 5000: the account's devices as a JSON array in str. */
    public static synchronized int LoginAndGetDevList(int hUser, String userName, String password, int mode) {
        Account account = findAccount(userName);
        int code = empty(userName) || password == null ? E_PARAM
                : account == null ? E_NO_ACCOUNT
                : !account.password.equals(password) ? E_PASSWORD : 0;
        if (code == 0) {
            signIn(account);
        }
        return answer(hUser, 5000, mode, code, code == 0 ? deviceList(account).toJSONString() : null);
    }

    /** Reply 5000, like LoginAndGetDevList, for the signed-in account. */
    public static synchronized int GetDevList(int hUser, int mode) {
        int code = signedIn == null ? E_NOT_SIGNED_IN : 0;
        return answer(hUser, 5000, mode, code, code == 0 ? deviceList(signedIn).toJSONString() : null);
    }

    /** Reply 5047. */
    public static synchronized int SysLogout(int hUser, int mode) {
        int code = signedIn == null ? E_NOT_SIGNED_IN : 0;
        signedIn = null;
        accessToken = "";
        return answer(hUser, 5047, mode, code, null);
    }

    /** Reply 5097: creates the account (an e-mail address and a password). */
    public static synchronized int EmailRegister(int hUser, String email, String password, int mode) {
        int code = empty(email) || !email.contains("@") || empty(password) ? E_PARAM
                : findAccount(email) != null ? E_EXISTS : 0;
        if (code == 0) {
            Account account = new Account(email, password);
            account.email = email;
            accounts.put(email, account);
        }
        return answer(hUser, 5097, mode, code, code == 0 ? email : null);
    }

    /** Reply 5099: 0 for an existing account (accounts are active once made). */
    public static synchronized int CheckUserIsActivated(int hUser, String userName, int mode) {
        int code = empty(userName) ? E_PARAM : findAccount(userName) == null ? E_NO_ACCOUNT : 0;
        return answer(hUser, 5099, mode, code, code == 0 ? userName : null);
    }

    /** Reply 5010: sends a registration code for a name not yet taken (code in str). */
    public static synchronized int GetVerCodeForRegister(int hUser, String userName, int mode) {
        int code = empty(userName) ? E_PARAM : findAccount(userName) != null ? E_EXISTS : 0;
        return answer(hUser, 5010, mode, code, code == 0 ? newCode("REGISTER", userName) : null);
    }

    /** Reply 5082: like GetVerCodeForRegister for a phone number with one of the area codes. */
    public static synchronized int SendGlobalPhoneCode(int hUser, String userName, String areaCode, int mode) {
        boolean knownArea = false;
        for (String[] area : AREA_CODES) {
            if (area[0].equals(areaCode) || area[0].substring(1).equals(areaCode)) {
                knownArea = true;
            }
        }
        int code = empty(userName) || !knownArea ? E_PARAM : findAccount(userName) != null ? E_EXISTS : 0;
        return answer(hUser, 5082, mode, code, code == 0 ? newCode("REGISTER", userName) : null);
    }

    /** Reply 5100: a right registration code lets Register make this user. */
    public static synchronized int CheckUserRegisterVerCode(int hUser, String userName, String verCode, int mode) {
        int code = empty(userName) || empty(verCode) ? E_PARAM
                : !codeMatches("REGISTER", userName, verCode) ? E_VER_CODE : 0;
        if (code == 0) {
            verCodes.remove("REGISTER\n" + userName);
            registerChecked.add(userName);
        }
        return answer(hUser, 5100, mode, code, code == 0 ? userName : null);
    }

    /** Reply 5011: makes the account whose registration code was checked. */
    public static synchronized int Register(int hUser, String userName, String password, int mode) {
        int code = empty(userName) || empty(password) ? E_PARAM
                : findAccount(userName) != null ? E_EXISTS
                : !registerChecked.contains(userName) ? E_VER_CODE : 0;
        if (code == 0) {
            registerChecked.remove(userName);
            Account account = new Account(userName, password);
            if (userName.contains("@")) {
                account.email = userName;
            } else {
                account.phone = userName;
            }
            accounts.put(userName, account);
        }
        return answer(hUser, 5011, mode, code, code == 0 ? userName : null);
    }

    private static int sendResetCode(int hUser, int what, String userName, int mode) {
        Account account = findAccount(userName);
        int code = empty(userName) ? E_PARAM : account == null ? E_NO_ACCOUNT : 0;
        return answer(hUser, what, mode, code, code == 0 ? newCode("RESET", account.userName) : null);
    }

    /** Reply 5043 for a name with '@', 5014 otherwise: a reset code (in str). */
    public static synchronized int GetVerCodeForPasswordReset(int hUser, String userName, String countryCode, int mode) {
        return sendResetCode(hUser, userName != null && userName.contains("@") ? 5043 : 5014, userName, mode);
    }

    /** Reply 5013: a reset code (in str), as GetVerCodeForPasswordReset. */
    public static synchronized int ResetPasswordByUserName(int hUser, String userName, int mode) {
        return sendResetCode(hUser, 5013, userName, mode);
    }

    /** Reply 5201: the reset "link" is a reset code (in str); CheckResetPwdIsActivated then says 0. */
    public static synchronized int SendEmailLinkToResetPwd(int hUser, String email, int mode) {
        Account account = findAccount(email);
        int code = empty(email) || !email.contains("@") ? E_PARAM : account == null ? E_NO_ACCOUNT : 0;
        if (code == 0) {
            account.resetLinkSent = true;
        }
        return answer(hUser, 5201, mode, code, code == 0 ? newCode("RESET", account.userName) : null);
    }

    /** Reply 5202: 0 when a reset link was sent to this account. */
    public static synchronized int CheckResetPwdIsActivated(int hUser, String email, int mode) {
        Account account = findAccount(email);
        int code = empty(email) ? E_PARAM : account == null ? E_NO_ACCOUNT : !account.resetLinkSent ? E_NOT_FOUND : 0;
        return answer(hUser, 5202, mode, code, code == 0 ? email : null);
    }

    /** Reply 5015: checks the reset code without using it up. */
    public static synchronized int CheckVerCodeForPasswordReset(int hUser, String userName, String verCode, int mode) {
        Account account = findAccount(userName);
        int code = empty(userName) || empty(verCode) ? E_PARAM : account == null ? E_NO_ACCOUNT
                : !codeMatches("RESET", account.userName, verCode) ? E_VER_CODE : 0;
        return answer(hUser, 5015, mode, code, code == 0 ? userName : null);
    }

    /** Reply 5045 for a name with '@', 5016 otherwise: sets the new password, using the code up. */
    public static synchronized int ResetPassword(int hUser, String userName, String verCode, String newPassword, int mode) {
        int what = userName != null && userName.contains("@") ? 5045 : 5016;
        Account account = findAccount(userName);
        int code = empty(userName) || empty(verCode) || empty(newPassword) ? E_PARAM
                : account == null ? E_NO_ACCOUNT
                : !codeMatches("RESET", account.userName, verCode) ? E_VER_CODE : 0;
        if (code == 0) {
            verCodes.remove("RESET\n" + account.userName);
            account.password = newPassword;
            account.resetLinkSent = false;
        }
        return answer(hUser, what, mode, code, code == 0 ? userName : null);
    }

    private static JSONArray areaCodes(boolean withUrl) {
        JSONArray list = new JSONArray();
        for (String[] area : AREA_CODES) {
            JSONObject item = new JSONObject(true);
            item.put("areaCode", area[0]);
            item.put("country", area[1]);
            if (withUrl) {
                item.put("url", !empty(serverHttpsUrl) ? serverHttpsUrl : !empty(serverUrl) ? serverUrl
                        : empty(serverIp) ? "" : serverIp + ":" + serverPort);
            }
            list.add(item);
        }
        return list;
    }

    /** Reply 5081: the area codes the cloud sends SMS to. */
    public static synchronized int GetPhoneSupportAreaCode(int hUser, int mode) {
        return answer(hUser, 5081, mode, 0, areaCodes(false).toJSONString());
    }

    /** Reply 5206: the area codes with the server address set (SetServerAddressByUrl or IP/port). */
    public static synchronized int GetPhoneSupportAreaCodeAndUrl(int hUser, int mode) {
        return answer(hUser, 5206, mode, 0, areaCodes(true).toJSONString());
    }

    /** Reply 5076: an SMS login code (in str) for an existing account. */
    public static synchronized int GetSmsLoginVerCode(int hUser, String phone, int mode) {
        Account account = findAccount(phone);
        int code = empty(phone) ? E_PARAM : account == null ? E_NO_ACCOUNT : 0;
        return answer(hUser, 5076, mode, code, code == 0 ? newCode("SMS", account.userName) : null);
    }

    /** Reply 5077: signs in with the SMS code; the devices as with LoginAndGetDevList. */
    public static synchronized int SmsGetDevList(int hUser, String account, String verCode, int reserved, int mode) {
        Account found = findAccount(account);
        int code = empty(account) || empty(verCode) ? E_PARAM : found == null ? E_NO_ACCOUNT
                : !codeMatches("SMS", found.userName, verCode) ? E_VER_CODE : 0;
        if (code == 0) {
            verCodes.remove("SMS\n" + found.userName);
            signIn(found);
        }
        return answer(hUser, 5077, mode, code, code == 0 ? deviceList(found).toJSONString() : null);
    }

    /** The signed-in account's token; "" before sign-in. */
    public static synchronized String GetAccessToken() {
        return signedIn == null ? "" : accessToken;
    }

    /** MD5 hex of the access token and the app key; "" before sign-in. */
    public static synchronized String GetRealAccessToken() {
        return signedIn == null ? "" : md5Hex(accessToken + ":" + appKey);
    }

    /** Reply 5049: the signed-in account as JSON. */
    public static synchronized int GetUserInfo(int hUser, int mode) {
        int code = signedIn == null ? E_NOT_SIGNED_IN : 0;
        String info = null;
        if (code == 0) {
            JSONObject json = new JSONObject(true);
            json.put("userName", signedIn.userName);
            json.put("nickName", signedIn.nickName);
            json.put("email", signedIn.email);
            json.put("phone", signedIn.phone);
            json.put("deviceCount", signedIn.devices.size());
            info = json.toJSONString();
        }
        return answer(hUser, 5049, mode, code, info);
    }

    /** Reply 5205. */
    public static synchronized int ModifyAccountNickname(int hUser, String nickName, int mode) {
        int code = empty(nickName) ? E_PARAM : signedIn == null ? E_NOT_SIGNED_IN : 0;
        if (code == 0) {
            signedIn.nickName = nickName;
        }
        return answer(hUser, 5205, mode, code, code == 0 ? nickName : null);
    }

    /** Reply 5054 for an e-mail address, 5050 for a phone: a bind code (in str). */
    public static synchronized int GetVerCodeForBindAccount(int hUser, String userName, String areaCode, int mode) {
        int what = userName != null && userName.contains("@") ? 5054 : 5050;
        Account owner = findAccount(userName);
        int code = empty(userName) ? E_PARAM : signedIn == null ? E_NOT_SIGNED_IN
                : owner != null && owner != signedIn ? E_EXISTS : 0;
        return answer(hUser, what, mode, code, code == 0 ? newCode("BIND", signedIn.userName + "\n" + userName) : null);
    }

    /** Reply 5055 for an e-mail address, 5051 for a phone: binds it to the signed-in account. */
    public static synchronized int AccountBindPhoneOrEmail(int hUser, String userName, String verCode, int mode) {
        boolean email = userName != null && userName.contains("@");
        int code = empty(userName) || empty(verCode) ? E_PARAM : signedIn == null ? E_NOT_SIGNED_IN
                : !codeMatches("BIND", signedIn.userName + "\n" + userName, verCode) ? E_VER_CODE : 0;
        if (code == 0) {
            verCodes.remove("BIND\n" + signedIn.userName + "\n" + userName);
            if (email) {
                signedIn.email = userName;
            } else {
                signedIn.phone = userName;
            }
        }
        return answer(hUser, email ? 5055 : 5051, mode, code, code == 0 ? userName : null);
    }

    /** Reply 5075: deletes the signed-in account (named by userName) and signs out. */
    public static synchronized int CancellationAccount(int hUser, String userName, int mode) {
        Account account = findAccount(userName);
        int code = empty(userName) ? E_PARAM : signedIn == null ? E_NOT_SIGNED_IN
                : account == null ? E_NO_ACCOUNT : account != signedIn ? E_DENIED : 0;
        if (code == 0) {
            accounts.remove(account.userName);
            signedIn = null;
            accessToken = "";
        }
        return answer(hUser, 5075, mode, code, code == 0 ? userName : null);
    }

    /** Reply 5203: keeps data for the signed-in account. */
    public static synchronized int SaveAppInfo(int hUser, String data, int saveType, int mode) {
        int code = empty(data) ? E_PARAM : signedIn == null ? E_NOT_SIGNED_IN : 0;
        if (code == 0) {
            signedIn.appInfo = data;
        }
        return answer(hUser, 5203, mode, code, null);
    }

    /** Reply 5204: the data the account saved last, in str. */
    public static synchronized int QueryAppInfo(int hUser, String userName, int mode) {
        Account account = findAccount(userName);
        int code = empty(userName) ? E_PARAM : account == null ? E_NO_ACCOUNT : account.appInfo == null ? E_NOT_FOUND : 0;
        return answer(hUser, 5204, mode, code, code == 0 ? account.appInfo : null);
    }

    // --- the account's devices -----------------------------------------------------------------

    private static Camera cameraFor(String sn) {
        return cameras.computeIfAbsent(sn, Camera::new);
    }

    /** The camera when the device is known, else null. */
    private static Camera known(String devId) {
        if (empty(devId)) {
            return null;
        }
        Camera camera = cameras.get(devId);
        if (camera != null && camera.onLan) {
            return camera;
        }
        if (signedIn != null && signedIn.devices.containsKey(devId)) {
            return cameraFor(devId);
        }
        return null;
    }

    /**
     * A device given as its id, or as a JSON object with devId/sn/uuid and maybe devName/name.
     */
    private static String[] deviceArg(String arg) {
        JSONObject json = arg != null && arg.trim().startsWith("{") ? parseObject(arg) : null;
        if (json == null) {
            return new String[]{text(arg).trim(), null};
        }
        String id = firstOf(json, "devId", "sn", "uuid", "deviceId");
        String name = firstOf(json, "devName", "name");
        return new String[]{text(id).trim(), name};
    }

    /** Reply 5004: adds the device to the signed-in account. */
    public static synchronized int AddDevice(int hUser, String device, int mode) {
        String[] arg = deviceArg(device);
        int code = empty(arg[0]) ? E_PARAM : signedIn == null ? E_NOT_SIGNED_IN
                : signedIn.devices.containsKey(arg[0]) ? E_EXISTS : 0;
        if (code == 0) {
            cameraFor(arg[0]);
            signedIn.devices.put(arg[0], empty(arg[1]) ? arg[0] : arg[1]);
        }
        return answer(hUser, 5004, mode, code, code == 0 ? arg[0] : null);
    }

    /** Reply 5006. */
    public static synchronized int RemoveDevice(int hUser, String device, int mode) {
        String devId = deviceArg(device)[0];
        int code = empty(devId) ? E_PARAM : signedIn == null ? E_NOT_SIGNED_IN
                : signedIn.devices.remove(devId) == null ? E_NO_DEVICE : 0;
        return answer(hUser, 5006, mode, code, code == 0 ? devId : null);
    }

    /** Reply 5005: data is a JSON object with devId (or sn) and the new devName (or name). */
    public static synchronized int EditDevice(int hUser, String data, int mode) {
        String[] arg = deviceArg(data);
        int code = empty(arg[0]) || empty(arg[1]) ? E_PARAM : signedIn == null ? E_NOT_SIGNED_IN
                : !signedIn.devices.containsKey(arg[0]) ? E_NO_DEVICE : 0;
        if (code == 0) {
            signedIn.devices.put(arg[0], arg[1]);
        }
        return answer(hUser, 5005, mode, code, code == 0 ? arg[0] : null);
    }

    /** Reply 5009: arg1 the state (or a negative code), str the device id. */
    public static synchronized int SysGetDevState(int hUser, String devId, int mode) {
        Camera camera = known(devId);
        int code = empty(devId) ? E_PARAM : camera == null ? E_NO_DEVICE : camera.state;
        send(hUser, 5009, code, 0, mode, devId, null);
        return code;
    }

    /**
     * The handle gets the device's state now (5009, arg1 state, str id) and whenever it changes.
     */
    public static synchronized int SubscribeInfoFromServer(int hUser, String devId, int mode) {
        Camera camera = known(devId);
        if (camera == null) {
            return empty(devId) ? E_PARAM : E_NO_DEVICE;
        }
        stateSubscribers.computeIfAbsent(devId, k -> new LinkedHashSet<>()).add(hUser);
        send(hUser, 5009, camera.state, 0, 0, devId, null);
        return 0;
    }

    public static synchronized int UnSubscribeInfoFromServer(int hUser, String devId, int mode) {
        Set<Integer> handles = stateSubscribers.get(devId);
        return handles != null && handles.remove(hUser) ? 0 : E_NOT_FOUND;
    }

    private static void setState(Camera camera, int state) {
        if (camera.state == state) {
            return;
        }
        camera.state = state;
        Set<Integer> handles = stateSubscribers.get(camera.sn);
        if (handles != null) {
            for (int handle : handles) {
                send(handle, 5009, state, 0, 0, camera.sn, null);
            }
        }
    }

    // --- cameras on the LAN ----------------------------------------------------------------------

    /**
     * Sets a camera up on the Wi-Fi: data is "S:ssidP:passwordT:authMode". Reply 5106 with the
     * camera's SDK_CONFIG_NET_COMMON_V2 in pData; its address is on the gateway's /24 network.
     */
    public static synchronized int StartDistribute(int hUser, String ssid, String data, String extendInfo, String gateway,
                                                   int authMode, int reserved, String mac, int port, int seq) {
        String prefix = "S:" + text(ssid) + "P:";
        String text = text(data);
        int end = text.lastIndexOf("T:");
        String password = text.startsWith(prefix) && end >= prefix.length() ? text.substring(prefix.length(), end) : null;
        int code = empty(ssid) || password == null ? E_PARAM : authMode > 0 && password.isEmpty() ? E_PASSWORD : 0;
        if (distribution != null && !distribution.run.done()) {
            distribution.run.cancel();
            answer(distribution.hUser, 5106, distribution.seq, E_CANCELLED, null);
        }
        distribution = null;
        if (code < 0) {
            return answer(hUser, 5106, seq, code, null);
        }
        Sequence run = new Sequence().step(() -> {
            byte[] config;
            synchronized (XCloudSDK.class) {
                config = G.ObjToBytes(newLanCamera(ssid, gateway, port));
            }
            deliver(hUser, 5106, 0, 0, seq, null, config);
        });
        distribution = new Pending(hUser, null, seq, run);
        run.start();
        return 0;
    }

    private static SDK_CONFIG_NET_COMMON_V2 newLanCamera(String ssid, String gateway, int port) {
        Camera camera = cameraFor(randomHex(8));
        camera.onLan = true;
        int count = 0;
        for (Camera c : cameras.values()) {
            count += c.onLan ? 1 : 0;
        }
        byte[] net = ipBytes(gateway);
        net[3] = (byte) (100 + count % 100);
        camera.ip = (net[0] & 0xFF) + "." + (net[1] & 0xFF) + "." + (net[2] & 0xFF) + "." + (net[3] & 0xFF);
        camera.port = port > 0 && port <= 65535 ? port : TCP_PORT;
        camera.randomUser = "u" + randomText(7);
        camera.randomPassword = randomText(12);
        camera.pid = md5Hex(camera.sn).substring(0, 8).toUpperCase();
        camera.resume = "ssid=" + ssid;
        SDK_CONFIG_NET_COMMON_V2 config = new SDK_CONFIG_NET_COMMON_V2();
        config.st_01_HostIP.setIp(net[0], net[1], net[2], net[3]);
        config.st_05_TCPPort = camera.port;
        G.SetValue(config.st_13_sMac, camera.mac);
        G.SetValue(config.st_14_sSn, camera.sn);
        config.st_15_DeviceType = DEVICE_TYPE;
        G.SetValue(config.st_18_sRandomUser, camera.randomUser);
        G.SetValue(config.st_19_sRandomPwd, camera.randomPassword);
        G.SetValue(config.st_20_sPid, camera.pid);
        G.SetValue(config.st_21_sResume, camera.resume);
        return config;
    }

    /** Stops a set-up not yet answered: its 5106 then comes with -12. */
    public static synchronized int StopDistribute() {
        if (distribution == null || distribution.run.done()) {
            return E_NOT_FOUND;
        }
        distribution.run.cancel();
        answer(distribution.hUser, 5106, distribution.seq, E_CANCELLED, null);
        distribution = null;
        return 0;
    }

    /**
     * Reply 13001: arg1 and arg2 the number of cameras on the LAN, pData their
     * SXSDK_CONFIG_NET_COMMON one after another. They count as searched from then on.
     */
    public static synchronized int SearchDevices(int hUser, int timeout, int seq) {
        List<SXSDK_CONFIG_NET_COMMON> found = new ArrayList<>();
        for (Camera camera : cameras.values()) {
            if (!camera.onLan) {
                continue;
            }
            camera.searched = true;
            SXSDK_CONFIG_NET_COMMON item = new SXSDK_CONFIG_NET_COMMON();
            G.SetValue(item.st_00_HostName, "cam-" + camera.sn.substring(0, 6));
            byte[] ip = ipBytes(camera.ip);
            item.st_01_HostIP.setIp(ip[0], ip[1], ip[2], ip[3]);
            item.st_09_HttpPort = HTTP_PORT;
            G.SetValue(item.st_18_sMac, camera.mac);
            G.SetValue(item.st_19_sSn, camera.sn);
            item.st_201_DeviceType = DEVICE_TYPE;
            found.add(item);
        }
        byte[] data = found.isEmpty() ? null : G.ObjToBytes(found.toArray(new SXSDK_CONFIG_NET_COMMON[0]));
        send(hUser, 13001, found.size(), found.size(), seq, null, data);
        return found.size();
    }

    public static synchronized boolean DevIsSearched(String devId) {
        Camera camera = empty(devId) ? null : cameras.get(devId);
        return camera != null && camera.searched;
    }

    // --- one device ----------------------------------------------------------------------------

    private static int check(String devId) {
        return empty(devId) ? E_PARAM : known(devId) == null ? E_NO_DEVICE : 0;
    }

    private static int check(String devId, int channel) {
        int code = check(devId);
        return code == 0 && (channel < 0 || channel >= CHANNELS) ? E_PARAM : code;
    }

    /**
     * Reply 12001: logs in with the local user and password (SetLocalUserNameAndPwd; the factory
     * login when none was set). Record searches on this handle then use this device.
     */
    public static synchronized int DevLogin(int hUser, String devId, int seq) {
        Camera camera = known(devId);
        String user = localUsers.getOrDefault(devId, FACTORY_USER);
        String password = localPasswords.getOrDefault(devId, "");
        boolean match = camera != null && ((camera.user.equals(user) && camera.password.equals(password))
                || (!camera.randomUser.isEmpty() && camera.randomUser.equals(user) && camera.randomPassword.equals(password)));
        int code = check(devId);
        code = code < 0 ? code : camera.state == STATE_ASLEEP ? E_ASLEEP : !match ? E_PASSWORD : 0;
        if (code == 0) {
            loggedIn.put(hUser, devId);
        }
        return answer(hUser, 12001, seq, code, code == 0 ? devId : null);
    }

    public static synchronized int DevLogout(String devId) {
        int code = check(devId);
        loggedIn.values().removeIf(id -> id.equals(devId));
        return code;
    }

    /** Reply 5214: the device is online (state pushed to subscribers). */
    public static synchronized int DevWakeup(int hUser, String devId, int reserved, int seq) {
        int code = check(devId);
        if (code == 0) {
            setState(known(devId), STATE_ONLINE);
        }
        return answer(hUser, 5214, seq, code, code == 0 ? devId : null);
    }

    /** No reply: the device is asleep (state pushed to subscribers) and logged out. */
    public static synchronized int DevSleep(int hUser, String devId) {
        int code = check(devId);
        if (code == 0) {
            setState(known(devId), STATE_ASLEEP);
            loggedIn.values().removeIf(id -> id.equals(devId));
        }
        return code;
    }

    public static synchronized int GetDevState(String devId, int type) {
        Camera camera = known(devId);
        return camera == null ? E_NO_DEVICE : camera.state;
    }

    public static synchronized int GetCurNetType(String devId) {
        Camera camera = known(devId);
        return camera == null ? E_NO_DEVICE : camera.onLan ? NET_LAN : NET_CLOUD;
    }

    /** Reply 12101 (seq 0): str is {"Name": typeName, typeName: {the device's facts}}. */
    public static synchronized int GetDeviceInfo(int hUser, String devId, String typeName) {
        int code = empty(typeName) ? E_PARAM : check(devId);
        String info = null;
        if (code == 0) {
            Camera camera = known(devId);
            JSONObject facts = new JSONObject(true);
            facts.put("SerialNo", camera.sn);
            facts.put("DeviceType", DEVICE_TYPE);
            facts.put("HostIP", camera.ip);
            facts.put("TCPPort", camera.port);
            facts.put("MacAddress", camera.mac);
            facts.put("ChannelNum", CHANNELS);
            facts.put("NetType", camera.onLan ? NET_LAN : NET_CLOUD);
            facts.put("State", camera.state);
            JSONObject json = new JSONObject(true);
            json.put("Name", typeName);
            json.put(typeName, facts);
            info = json.toJSONString();
        }
        return answer(hUser, 12101, 0, code, info);
    }

    private static String configKey(boolean system, int channel, String name) {
        return (system ? "sys" : "chn" + channel) + "/" + name;
    }

    /**
     * Sets (value not null) or gets a config: the reply's str is the stored JSON for a get.
     */
    private static int config(int hUser, int what, int seq, String devId, boolean system, int channel, String name, byte[] value) {
        int code = empty(name) ? E_PARAM : system ? check(devId) : check(devId, channel);
        String result = null;
        if (code == 0) {
            Camera camera = known(devId);
            String key = configKey(system, channel, name);
            if (value != null) {
                String json = new String(value, StandardCharsets.UTF_8);
                if (!isJson(json)) {
                    code = E_PARAM;
                } else {
                    camera.configs.put(key, json);
                }
            } else {
                result = camera.configs.get(key);
                code = result == null ? E_NOT_FOUND : 0;
            }
        }
        return answer(hUser, what, seq, code, result);
    }

    /** Reply 5128 to the caller's handle with the config JSON in str. */
    public static synchronized int DevGetChnConfig(int hUser, String devId, int channel, String name, int reserve1, int reserve2, int reserve3) {
        return config(hUser, MSG_CONFIG_GET, 0, devId, false, channel, name, null);
    }

    /** Reply 5129; the value must be JSON. */
    public static synchronized int DevSetChnConfig(int hUser, String devId, int channel, String name, byte[] json, int reserve2, int reserve3, int reserve4) {
        return config(hUser, MSG_CONFIG_SET, 0, devId, false, channel, name, json == null ? new byte[0] : json);
    }

    /** Reply 5128 with the config JSON in str. */
    public static synchronized int DevGetSysConfig(int hUser, String devId, String name, int reserve1, int reserve2, int reserve3) {
        return config(hUser, MSG_CONFIG_GET, 0, devId, true, 0, name, null);
    }

    /** Reply 5129; the value must be JSON. */
    public static synchronized int DevSetSysConfig(int hUser, String devId, String name, byte[] json, int reserve2, int reserve3, int reserve4) {
        return config(hUser, MSG_CONFIG_SET, 0, devId, true, 0, name, json == null ? new byte[0] : json);
    }

    /** Reply 5130: a get when value is null (JSON in str), a set otherwise; no login needed. */
    public static synchronized int DevSysConfigNotLogin(int hUser, String devId, String name, byte[] value, int timeout, int retry, int seq) {
        return config(hUser, 5130, seq, devId, true, 0, name, value);
    }

    /** Reply 5131: as DevSysConfigNotLogin for a channel config. */
    public static synchronized int DevChnConfigNotLogin(int hUser, String devId, int channel, String name, byte[] value, int timeout, int retry, int seq) {
        return config(hUser, 5131, seq, devId, false, channel, name, value);
    }

    /**
     * Changes the device's password when userName and oldPassword are its login; the local
     * password follows when the local user is that user.
     */
    public static synchronized int ModifyDevicePassword(int hUser, String devId, String newPassword, String userName,
                                                        String oldPassword, int timeout, int retry) {
        int code = newPassword == null || empty(userName) ? E_PARAM : check(devId);
        if (code < 0) {
            return code;
        }
        Camera camera = known(devId);
        if (!camera.user.equals(userName) || !camera.password.equals(text(oldPassword))) {
            return E_PASSWORD;
        }
        camera.password = newPassword;
        if (userName.equals(localUsers.getOrDefault(devId, FACTORY_USER))) {
            localPasswords.put(devId, newPassword);
        }
        return 0;
    }

    public static synchronized int SetLocalUserNameAndPwd(String devId, String userName, String password) {
        if (empty(devId) || empty(userName)) {
            return E_PARAM;
        }
        localUsers.put(devId, userName);
        localPasswords.put(devId, text(password));
        return 0;
    }

    /** The local user name set for the device; "" when none. */
    public static synchronized String GetLocalUserName(String devId) {
        return localUsers.getOrDefault(text(devId), "");
    }

    public static synchronized String GetLocalPwd(String devId) {
        return localPasswords.getOrDefault(text(devId), "");
    }

    public static synchronized int SetLocalToken(String devId, String token) {
        if (empty(devId)) {
            return E_PARAM;
        }
        localTokens.put(devId, text(token));
        return 0;
    }

    public static synchronized String GetLocalToken(String devId) {
        return localTokens.getOrDefault(text(devId), "");
    }

    /** The Base64 (EncGeneralDevInfo) of info decoded; "" when it is not Base64. */
    public static synchronized String DecDevRandomUserInfo(String devId, String info) {
        byte[] decoded = base64Decode(info);
        return decoded == null ? "" : new String(decoded, StandardCharsets.UTF_8);
    }

    /** Keeps the shared device's id in the local device list. */
    public static synchronized int AddDevInfoToDC(String sn) {
        if (empty(sn)) {
            return E_PARAM;
        }
        sharedDevices.add(sn);
        return 0;
    }

    /**
     * Reply 13010: arg1 2 when the file was sent (str "path/name"), arg1 1 with a negative arg2
     * when not.
     */
    public static synchronized int StartSendFileToDev(int hUser, String devId, String remotePath, String fileName, int timeout, int seq) {
        int code = empty(fileName) || timeout < 0 ? E_PARAM : check(devId);
        if (code < 0) {
            send(hUser, 13010, 1, code, seq, reason(code), null);
            return code;
        }
        String path = text(remotePath) + (text(remotePath).endsWith("/") || empty(remotePath) ? "" : "/") + fileName;
        Sequence run = new Sequence().step(() -> {
            synchronized (XCloudSDK.class) {
                Camera camera = cameras.get(devId);
                if (camera != null) {
                    camera.receivedFiles.put(path, fileName);
                }
            }
            deliver(hUser, 13010, 2, 0, seq, path, null);
        });
        fileSends.add(new Pending(hUser, devId, seq, run));
        run.start();
        return 0;
    }

    /** Stops the sends of that handle not yet done: their 13010 then comes with arg2 -12. */
    public static synchronized int StopSendFileToDev(int hUser) {
        int stopped = 0;
        for (Iterator<Pending> it = fileSends.iterator(); it.hasNext(); ) {
            Pending pending = it.next();
            if (pending.run.done()) {
                it.remove();
            } else if (pending.hUser == hUser) {
                pending.run.cancel();
                send(hUser, 13010, 1, E_CANCELLED, pending.seq, reason(E_CANCELLED), null);
                it.remove();
                stopped++;
            }
        }
        return stopped > 0 ? 0 : E_NOT_FOUND;
    }

    /**
     * Reply 5092: str is a JSON array, one object per device asked for (a JSON array of ids, or ids
     * separated by commas); an unknown one has "error". arg1 -7 when none is known.
     */
    public static synchronized int BatchGetDevCapability(int hUser, String devIds, int seq) {
        List<String> ids = idList(devIds);
        if (ids.isEmpty()) {
            return answer(hUser, 5092, seq, E_PARAM, null);
        }
        JSONArray list = new JSONArray();
        int knownCount = 0;
        for (String id : ids) {
            Camera camera = known(id);
            JSONObject item = new JSONObject(true);
            item.put("sn", id);
            if (camera == null) {
                item.put("error", E_NO_DEVICE);
            } else {
                knownCount++;
                item.put("devType", DEVICE_TYPE);
                item.put("state", camera.state);
                item.put("netType", camera.onLan ? NET_LAN : NET_CLOUD);
                item.put("channels", CHANNELS);
                item.put("ptz", true);
                item.put("sdCard", true);
                item.put("cloudStorage", true);
                item.put("alarmSubscribed", alarmSubscribed.contains(id));
            }
            list.add(item);
        }
        send(hUser, 5092, knownCount > 0 ? 0 : E_NO_DEVICE, 0, seq, list.toJSONString(), null);
        return knownCount > 0 ? 0 : E_NO_DEVICE;
    }

    // --- PTZ -----------------------------------------------------------------------------------

    /** 0 for a known device, channel 0 and a non-empty action. */
    public static synchronized int PTZControl(int hUser, String devId, int channel, String action, int param0, int param1, int param2) {
        int code = check(devId, channel);
        return code == 0 && empty(action) ? E_PARAM : code;
    }

    /**
     * Presets: an action with "set" or "add" keeps preset number param0, one with "clear", "del"
     * or "remove" drops it, one with "go" (goto) needs it; -8 for a preset not there.
     */
    public static synchronized int DevPtzPreset(int hUser, String devId, int channel, String action, int param0) {
        int code = check(devId, channel);
        if (code < 0 || empty(action)) {
            return code < 0 ? code : E_PARAM;
        }
        Camera camera = known(devId);
        String a = action.toLowerCase();
        if (a.contains("clear") || a.contains("del") || a.contains("remove")) {
            return camera.presets.remove(param0) ? 0 : E_NOT_FOUND;
        }
        if (a.contains("set") || a.contains("add")) {
            camera.presets.add(param0);
            return 0;
        }
        if (a.contains("go")) {
            return camera.presets.contains(param0) ? 0 : E_NOT_FOUND;
        }
        return E_PARAM;
    }

    /** add 1 puts point (preset) point into tour tour, add 0 takes it out (-8 when not there). */
    public static synchronized int SetPtzTourPoint(int hUser, String devId, int channel, int tour, int point, int time, int add) {
        int code = check(devId, channel);
        if (code < 0) {
            return code;
        }
        Camera camera = known(devId);
        if (add != 0) {
            camera.tours.computeIfAbsent(tour, k -> new ArrayList<>()).add(point);
            return 0;
        }
        List<Integer> points = camera.tours.get(tour);
        return points != null && points.remove(Integer.valueOf(point)) ? 0 : E_NOT_FOUND;
    }

    public static synchronized int DeleteDevPtzTour(int hUser, String devId, int channel, int tour) {
        int code = check(devId, channel);
        if (code < 0) {
            return code;
        }
        return known(devId).tours.remove(tour) != null ? 0 : E_NOT_FOUND;
    }

    /**
     * start 1 runs a tour that has points; when it has been round, 12117 goes to hUser (arg2 the
     * tour, str the device id). start 0 stops the running tour, which then ends at once.
     */
    public static synchronized int DevPtzTour(int hUser, String devId, int channel, int tour, int start, int param2) {
        int code = check(devId, channel);
        if (code < 0) {
            return code;
        }
        Camera camera = known(devId);
        boolean running = camera.tourRun != null && !camera.tourRun.done();
        if (start == 0) {
            if (!running) {
                return E_NOT_FOUND;
            }
            camera.tourRun.cancel();
            camera.tourRun = null;
            send(hUser, 12117, 0, tour, 0, devId, null);
            return 0;
        }
        List<Integer> points = camera.tours.get(tour);
        if (points == null || points.isEmpty()) {
            return E_NOT_FOUND;
        }
        if (running) {
            camera.tourRun.cancel();
        }
        Sequence run = new Sequence();
        for (int i = 1; i < points.size(); i++) {
            // one looper turn per move from point to point
            run.step(() -> { });
        }
        camera.tourRun = run.reply(hUser, 12117, 0, tour, 0, devId, null).start();
        return 0;
    }

    // --- recordings ----------------------------------------------------------------------------

    private static final class Record {
        final LocalDateTime begin;
        final LocalDateTime end;
        final int type;

        Record(LocalDateTime begin, LocalDateTime end, int type) {
            this.begin = begin;
            this.end = end;
            this.type = type;
        }

        String baseName() {
            return begin.toLocalDate() + "/" + begin.format(FILE_TIME) + "-" + end.format(FILE_TIME);
        }

        JSONObject toJson() {
            JSONObject json = new JSONObject(true);
            json.put("FileName", baseName() + ".h264");
            json.put("PicName", baseName() + ".jpg");
            json.put("BeginTime", begin.format(TIME));
            json.put("EndTime", end.format(TIME));
            json.put("FileLength", Duration.between(begin, end).getSeconds() * 64 * 1024);
            json.put("Type", type == 2 ? "alarm" : "normal");
            json.put("Channel", 0);
            return json;
        }

        JSONObject toCloudJson(String devId) {
            JSONObject json = new JSONObject(true);
            json.put("devId", devId);
            json.put("StartTime", epoch(begin));
            json.put("StopTime", epoch(end));
            json.put("BeginTime", begin.format(TIME));
            json.put("EndTime", end.format(TIME));
            json.put("url", CLOUD_SCHEME + devId + "/" + epoch(begin) + "-" + epoch(end) + ".mp4");
            json.put("picUrl", CLOUD_SCHEME + devId + "/" + epoch(begin) + ".jpg");
            return json;
        }
    }

    private static int seed(String devId) {
        return Math.floorMod(devId.hashCode(), 10);
    }

    private static void addRecord(List<Record> list, LocalDate day, int hour, int minute, int seconds, int type) {
        LocalDateTime begin = day.atTime(hour, minute);
        list.add(new Record(begin, begin.plusSeconds(seconds), type));
    }

    /**
     * The SD card's recordings of one day: three, at times made from the day and the device id;
     * none on a day of the month that divides by 7, none that end in the future.
     */
    private static List<Record> sdRecords(String devId, LocalDate day) {
        List<Record> list = new ArrayList<>();
        int d = day.getDayOfMonth();
        if (d % 7 != 0) {
            int s = seed(devId);
            addRecord(list, day, 2 + d % 3, (d * 7 + s) % 50, 600, 1);
            addRecord(list, day, 9 + d % 4, (d * 11 + s) % 50, 300, 2);
            addRecord(list, day, 18 + d % 2, (d * 13 + s) % 50, 1200, 1);
        }
        LocalDateTime now = LocalDateTime.now();
        list.removeIf(r -> r.end.isAfter(now));
        return list;
    }

    /**
     * The cloud's clips of one day (alarm clips): two back to back, then two more; same rules.
     */
    private static List<Record> cloudClips(String devId, LocalDate day) {
        List<Record> list = new ArrayList<>();
        int d = day.getDayOfMonth();
        if (d % 7 != 0) {
            int s = seed(devId);
            LocalDateTime first = day.atTime(7 + d % 3, (d * 5 + s) % 50);
            list.add(new Record(first, first.plusSeconds(60), 2));
            list.add(new Record(first.plusSeconds(60), first.plusSeconds(120), 2));
            addRecord(list, day, 15 + d % 4, (d * 3 + s) % 50, 30, 2);
            addRecord(list, day, 21, (d + s) % 50, 45, 2);
        }
        LocalDateTime now = LocalDateTime.now();
        list.removeIf(r -> r.end.isAfter(now));
        return list;
    }

    /** The SD recordings that overlap [from, to). */
    private static List<Record> sdRecords(String devId, LocalDateTime from, LocalDateTime to) {
        List<Record> list = new ArrayList<>();
        for (LocalDate day = from.toLocalDate(); !day.isAfter(to.toLocalDate()); day = day.plusDays(1)) {
            for (Record r : sdRecords(devId, day)) {
                if (r.end.isAfter(from) && r.begin.isBefore(to)) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    /** The device's SD record a file name (video or picture) names, or null. */
    private static Record findFile(String devId, String fileName) {
        Matcher m = fileName == null ? null : FILE_NAME.matcher(fileName);
        if (m == null || !m.matches()) {
            return null;
        }
        try {
            LocalDate day = LocalDate.parse(m.group(1));
            String base = m.group(1) + "/" + m.group(2) + "-" + m.group(3);
            for (Record r : sdRecords(devId, day)) {
                if (r.baseName().equals(base)) {
                    return r;
                }
            }
        } catch (DateTimeParseException ignored) {
            // not a date: no such file
        }
        return null;
    }

    private static boolean isPicture(String fileName) {
        String name = text(fileName).toLowerCase();
        return name.endsWith(".jpg") || name.endsWith(".png");
    }

    /** The device the handle logged in to (DevLogin), when still known. */
    private static String loginDevice(int hUser) {
        String devId = loggedIn.get(hUser);
        return devId != null && known(devId) != null ? devId : null;
    }

    /** [from, to] of a search, or null when either time does not parse or to is before from. */
    private static LocalDateTime[] range(String time0, String time1) {
        LocalDateTime from = parseTime(time0, false);
        LocalDateTime to = parseTime(time1, true);
        if (from == null || to == null || to.isBefore(from) || from.plusDays(366).isBefore(to)) {
            return null;
        }
        return new LocalDateTime[]{from, to};
    }

    /**
     * Reply 12105: the SD recordings of the device logged in on this handle between the times
     * ("yyyy-MM-dd HH:mm:ss", or a date), as a JSON array in pData.
     */
    public static synchronized int FindRecordFile(int hUser, String time0, String time1, int seq) {
        String devId = loginDevice(hUser);
        LocalDateTime[] range = range(time0, time1);
        int code = range == null ? E_PARAM : devId == null ? E_NOT_LOGGED_IN : 0;
        if (code < 0) {
            return answer(hUser, 12105, seq, code, null);
        }
        JSONArray list = new JSONArray();
        for (Record r : sdRecords(devId, range[0], range[1])) {
            list.add(r.toJson());
        }
        send(hUser, 12105, 0, 0, seq, null, list.toJSONString().getBytes(StandardCharsets.UTF_8));
        return 0;
    }

    /**
     * Reply 12111: an SDK_SearchByTimeResult of the day time0 is in, its bitmap marking the 2-minute
     * entries with recordings between the times (1 normal, 2 alarm), then one trailing 0 byte.
     */
    public static synchronized int FindRecordFileByTime(int hUser, String time0, String time1, int seq) {
        String devId = loginDevice(hUser);
        LocalDateTime[] range = range(time0, time1);
        int code = range == null ? E_PARAM : devId == null ? E_NOT_LOGGED_IN : 0;
        if (code < 0) {
            return answer(hUser, 12111, seq, code, null);
        }
        LocalDateTime dayStart = range[0].toLocalDate().atStartOfDay();
        LocalDateTime to = range[1].isBefore(dayStart.plusDays(1)) ? range[1] : dayStart.plusDays(1);
        SDK_SearchByTimeResult result = new SDK_SearchByTimeResult();
        result.st_0_nInfoNum = 1;
        SDK_SearchByTimeInfo info = result.st_1_ByTimeInfo[0];
        info.st_0_iChannel = 0;
        for (Record r : sdRecords(devId, range[0], to)) {
            LocalDateTime begin = r.begin.isBefore(range[0]) ? range[0] : r.begin;
            LocalDateTime end = r.end.isAfter(to) ? to : r.end;
            int first = (int) (Duration.between(dayStart, begin).toMinutes() / 2);
            int last = (int) ((Duration.between(dayStart, end).getSeconds() - 1) / 120);
            for (int i = Math.max(first, 0); i <= Math.min(last, info.st_1_cRecordBitMap.length - 1); i++) {
                info.st_1_cRecordBitMap[i] = (byte) r.type;
            }
        }
        byte[] bytes = G.ObjToBytes(result);
        byte[] data = new byte[bytes.length + 1];
        System.arraycopy(bytes, 0, data, 0, bytes.length);
        send(hUser, 12111, 0, 0, seq, null, data);
        return 0;
    }

    /**
     * Reply 12110: an SXSDKSearchCalendarRes whose mask has bit (day - 1) set for each day of the
     * month of time ("yyyy-MM" or a date in it) with SD recordings.
     */
    public static synchronized int SearchCalendar(int hUser, String devId, String time, int channel, int seq) {
        LocalDateTime month = parseTime(time, false);
        int code = month == null ? E_PARAM : check(devId, channel);
        if (code < 0) {
            return answer(hUser, 12110, seq, code, null);
        }
        SXSDKSearchCalendarRes result = new SXSDKSearchCalendarRes();
        YearMonth ym = YearMonth.from(month);
        for (int day = 1; day <= ym.lengthOfMonth(); day++) {
            if (!sdRecords(devId, ym.atDay(day)).isEmpty()) {
                result.st_01_mask |= 1 << (day - 1);
            }
        }
        send(hUser, 12110, 0, 0, seq, null, G.ObjToBytes(result));
        return 0;
    }

    private static LocalDate dayOf(int epochSeconds) {
        return Instant.ofEpochSecond(epochSeconds).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** The clips of start's day that end after start. */
    private static List<Record> clipsFrom(String devId, int start) {
        List<Record> list = new ArrayList<>();
        for (Record r : cloudClips(devId, dayOf(start))) {
            if (epoch(r.end) > start) {
                list.add(r);
            }
        }
        return list;
    }

    /**
     * Reply 6300 (seq start): the cloud clips of start's day (start in epoch seconds) from start
     * on, as a JSON array in str.
     */
    public static synchronized int SearchMediaByTime(int hUser, String devId, int start) {
        int code = start < 0 ? E_PARAM : check(devId);
        String result = null;
        if (code == 0) {
            JSONArray list = new JSONArray();
            for (Record r : clipsFrom(devId, start)) {
                list.add(r.toCloudJson(devId));
            }
            result = list.toJSONString();
        }
        return answer(hUser, 6300, start, code, result);
    }

    /**
     * Reply 6302 (seq start): the same clips as SearchMediaByTime joined into spans
     * (StartTime/StopTime), as a JSON array in str.
     */
    public static synchronized int SearchMediaTimeAxis(int hUser, String devId, int start) {
        int code = start < 0 ? E_PARAM : check(devId);
        String result = null;
        if (code == 0) {
            JSONArray list = new JSONArray();
            JSONObject span = null;
            for (Record r : clipsFrom(devId, start)) {
                if (span != null && span.getIntValue("StopTime") == epoch(r.begin)) {
                    span.put("StopTime", epoch(r.end));
                    span.put("EndTime", r.end.format(TIME));
                    continue;
                }
                span = new JSONObject(true);
                span.put("StartTime", epoch(r.begin));
                span.put("StopTime", epoch(r.end));
                span.put("BeginTime", r.begin.format(TIME));
                span.put("EndTime", r.end.format(TIME));
                list.add(span);
            }
            result = list.toJSONString();
        }
        return answer(hUser, 6302, start, code, result);
    }

    /** The cloud clip of devId that starts at start, or null. */
    private static Record findClip(String devId, int start) {
        for (Record r : cloudClips(devId, dayOf(start))) {
            if (epoch(r.begin) == start) {
                return r;
            }
        }
        return null;
    }

    // --- players -------------------------------------------------------------------------------

    private static int newPlay(Play play, Sequence run) {
        int handle = nextHandle++;
        play.run = run;
        plays.put(handle, play);
        run.start();
        return handle;
    }

    /**
     * Live video: a new play handle; then 12002 (arg2 the net type) and 30006 (arg2 the position,
     * epoch seconds). A negative handle for an unknown or sleeping device, then 12002 with it.
     */
    public static synchronized int MediaRealPlay(int hUser, String devId, int channel, int streamType, View view, int reserved) {
        int code = streamType < 0 ? E_PARAM : check(devId, channel);
        if (code == 0 && known(devId).state == STATE_ASLEEP) {
            code = E_ASLEEP;
        }
        if (code < 0) {
            send(hUser, 12002, code, 0, 0, reason(code), null);
            return code;
        }
        Play play = new Play(KIND_LIVE, hUser, devId);
        play.position = (int) (System.currentTimeMillis() / 1000);
        int netType = known(devId).onLan ? NET_LAN : NET_CLOUD;
        return newPlay(play, new Sequence().reply(hUser, 12002, 0, netType, 0, devId, null)
                .reply(hUser, 30006, 0, play.position, 0, devId, null));
    }

    /**
     * SD playback from recordJson's BeginTime (the record there, or the next one that day): a new
     * play handle, then 12004 and 30006 (arg2 the position, epoch seconds). A negative handle when
     * the device is unknown or there is no such recording, then 12004 with it.
     */
    public static synchronized int MediaRecordPlayByTime(int hUser, String devId, String recordJson, View view, int reserved) {
        JSONObject json = parseObject(recordJson);
        LocalDateTime begin = json == null ? null : parseTime(json.getString("BeginTime"), false);
        int code = begin == null ? E_PARAM : check(devId);
        Record record = null;
        if (code == 0) {
            for (Record r : sdRecords(devId, begin.toLocalDate())) {
                if (r.end.isAfter(begin) && (record == null || r.begin.isBefore(record.begin))) {
                    record = r;
                }
            }
            code = record == null ? E_NOT_FOUND : 0;
        }
        if (code < 0) {
            send(hUser, 12004, code, 0, 0, reason(code), null);
            return code;
        }
        Play play = new Play(KIND_CARD, hUser, devId);
        play.position = epoch(record.begin.isAfter(begin) ? record.begin : begin);
        return newPlay(play, new Sequence().reply(hUser, 12004, 0, 0, 0, devId, null)
                .reply(hUser, 30006, 0, play.position, 0, devId, null));
    }

    /**
     * Cloud playback of a clip given as SearchMediaByTime lists it (devId and StartTime): a new play
     * handle, then 30004 and 30006 (arg2 the clip's start). Negative, then 30004 with it, for an
     * empty or unknown record or an unknown device.
     */
    public static synchronized int MediaCloudRecordPlay(int hUser, String recordJson, View view, int reserved) {
        JSONObject json = parseObject(recordJson);
        String devId = json == null ? null : json.getString("devId");
        Integer start = json == null ? null : json.getInteger("StartTime");
        int code = start == null ? E_PARAM : check(devId);
        if (code == 0 && findClip(devId, start) == null) {
            code = E_NOT_FOUND;
        }
        if (code < 0) {
            send(hUser, 30004, code, 0, 0, reason(code), null);
            return code;
        }
        Play play = new Play(KIND_CLOUD, hUser, devId);
        play.position = start;
        return newPlay(play, new Sequence().reply(hUser, 30004, 0, 0, 0, devId, null)
                .reply(hUser, 30006, 0, play.position, 0, devId, null));
    }

    /**
     * Playback of a url: a new play handle, then 30004 and 30006 (arg2 the position: a cloud clip's
     * start, 0 for another url). Negative, then 30004 with it, for an empty url or a cloud url of an
     * unknown device or clip.
     */
    public static synchronized int MediaPlayByUrl(int hUser, String url, String extraParam, View view, int reserved) {
        int code = empty(url) ? E_PARAM : 0;
        String devId = null;
        int position = 0;
        Matcher m = code == 0 ? CLOUD_URL.matcher(url) : null;
        if (m != null && url.startsWith(CLOUD_SCHEME)) {
            if (!m.matches()) {
                code = E_PARAM;
            } else {
                devId = m.group(1);
                position = parseInt(m.group(2));
                code = check(devId);
                if (code == 0 && findClip(devId, position) == null) {
                    code = E_NOT_FOUND;
                }
            }
        }
        if (code < 0) {
            send(hUser, 30004, code, 0, 0, reason(code), null);
            return code;
        }
        Play play = new Play(KIND_URL, hUser, devId);
        play.position = position;
        return newPlay(play, new Sequence().reply(hUser, 30004, 0, 0, 0, url, null)
                .reply(hUser, 30006, 0, play.position, 0, url, null));
    }

    /** Moves a cloud or url play to time; 30006 then shows it. */
    public static synchronized int CloudMediaSeekToTime(int playHandle, int time, int reserved) {
        Play play = plays.get(playHandle);
        if (play == null || (play.kind != KIND_CLOUD && play.kind != KIND_URL)) {
            return E_NO_HANDLE;
        }
        if (time < 0) {
            return E_PARAM;
        }
        play.position = time;
        send(play.hUser, 30006, 0, time, 0, play.devId, null);
        return 0;
    }

    /**
     * Ends a play or a download: 0, or -10 for a handle that is not playing. A cloud or url play
     * then posts 30002 (arg1 0), an SD download 5003.
     */
    public static synchronized int StopMediaPlay(int playHandle) {
        Play play = plays.remove(playHandle);
        if (play == null) {
            return E_NO_HANDLE;
        }
        play.run.cancel();
        if (play.kind == KIND_CLOUD || play.kind == KIND_URL) {
            send(play.hUser, 30002, 0, 0, 0, play.devId, null);
        } else if (play.kind == KIND_DOWNLOAD) {
            send(play.hUser, 5003, 0, 0, 0, play.devId, null);
        }
        return 0;
    }

    // --- downloads -----------------------------------------------------------------------------

    private static byte[] picture() {
        if (placeholder == null) {
            try (InputStream in = XCloudSDK.class.getResourceAsStream("placeholder.png")) {
                if (in == null) {
                    throw new IllegalStateException("com/lib/placeholder.png is not on the class path");
                }
                placeholder = in.readAllBytes();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return placeholder.clone();
    }

    private static int download(int hUser, String devId, Record record, byte[] bytes) {
        Play play = new Play(KIND_DOWNLOAD, hUser, devId);
        int[] handle = new int[1];
        Sequence run = new Sequence().reply(hUser, 12006, 0, 0, 0, devId, null)
                .reply(hUser, 13002, 3, 0, 0, devId, null);
        for (int progress = 25; progress <= 100; progress += 25) {
            run.reply(hUser, 1426, progress, 0, 0, devId, null);
        }
        run.reply(hUser, 13002, 9, 0, 0, record.baseName(), bytes).then(() -> {
            synchronized (XCloudSDK.class) {
                plays.remove(handle[0]);
            }
        });
        handle[0] = newPlay(play, run);
        return handle[0];
    }

    /**
     * Downloads an SD file: a handle, then 12006, 13002 (arg1 3), 1426 (arg1 the progress: 25, 50,
     * 75, 100), 13002 (arg1 9; pData the picture for a .jpg/.png name). Negative, then 12006 with
     * it, for an unknown device or file.
     */
    public static synchronized int MediaRecordDownload(int hUser, String devId, String fileName, int channel) {
        int code = empty(fileName) ? E_PARAM : check(devId, channel);
        Record record = code == 0 ? findFile(devId, fileName) : null;
        if (code == 0 && record == null) {
            code = E_NOT_FOUND;
        }
        if (code < 0) {
            send(hUser, 12006, code, 0, 0, reason(code), null);
            return code;
        }
        return download(hUser, devId, record, isPicture(fileName) ? picture() : null);
    }

    /**
     * Downloads the SD recording at a time (recordTime: a time, or JSON with BeginTime) as
     * MediaRecordDownload does a video file.
     */
    public static synchronized int MediaRecordDownloadByTime(int hUser, String devId, String recordTime, int channel) {
        String time = recordTime;
        if (recordTime != null && recordTime.trim().startsWith("{")) {
            JSONObject json = parseObject(recordTime);
            time = json == null ? null : json.getString("BeginTime");
        }
        LocalDateTime at = parseTime(time, false);
        int code = at == null ? E_PARAM : check(devId, channel);
        Record record = null;
        if (code == 0) {
            for (Record r : sdRecords(devId, at.toLocalDate())) {
                if (!r.begin.isAfter(at) && r.end.isAfter(at)) {
                    record = r;
                }
            }
            code = record == null ? E_NOT_FOUND : 0;
        }
        if (code < 0) {
            send(hUser, 12006, code, 0, 0, reason(code), null);
            return code;
        }
        return download(hUser, devId, record, null);
    }

    /**
     * Downloads a cloud clip by url: a handle, then 30013 with arg1 1 and arg2 the progress (25..100),
     * then arg1 10 with arg2 100. Negative, then 30013 (arg1 10, arg2 the code), for an empty url
     * or an unknown device. str is the caller's key.
     */
    public static synchronized int MediaDownloadByUrl(int hUser, String devId, String url, String key) {
        int code = empty(url) ? E_PARAM : check(devId);
        if (code < 0) {
            send(hUser, 30013, 10, code, 0, key, null);
            return code;
        }
        Play play = new Play(KIND_URL_DOWNLOAD, hUser, devId);
        int[] handle = new int[1];
        Sequence run = new Sequence();
        for (int progress = 25; progress <= 100; progress += 25) {
            run.reply(hUser, 30013, 1, progress, 0, key, null);
        }
        run.reply(hUser, 30013, 10, 100, 0, key, null).then(() -> {
            synchronized (XCloudSDK.class) {
                plays.remove(handle[0]);
            }
        });
        handle[0] = newPlay(play, run);
        return handle[0];
    }

    /** Stops a url download (nothing more is posted) or a url play (30002). */
    public static synchronized int StopUrlPlay(int handle) {
        Play play = plays.get(handle);
        if (play == null || (play.kind != KIND_URL_DOWNLOAD && play.kind != KIND_URL)) {
            return E_NO_HANDLE;
        }
        plays.remove(handle);
        play.run.cancel();
        if (play.kind == KIND_URL) {
            send(play.hUser, 30002, 0, 0, 0, play.devId, null);
        }
        return 0;
    }

    private static void prune(List<Pending> list) {
        list.removeIf(p -> p.run.done());
    }

    /** Reply 12112 with the compressed picture in pData; -7 for an unknown device, -1 for no path. */
    public static synchronized int AddDownloadComPicToTaskList(int hUser, String devId, String remotePath, String localPath,
                                                               int width, int timeout, int seq) {
        int code = empty(remotePath) ? E_PARAM : check(devId);
        if (code < 0) {
            return answer(hUser, 12112, seq, code, null);
        }
        prune(compressedPictures);
        Sequence run = send(hUser, 12112, 0, 0, seq, remotePath, picture());
        compressedPictures.add(new Pending(hUser, devId, seq, run));
        return 0;
    }

    /** Cancels the handle's compressed pictures of the device not yet answered. */
    public static synchronized int CancelDownloadCompressPicture(int hUser, String devId) {
        for (Pending pending : compressedPictures) {
            if (pending.hUser == hUser && pending.devId.equals(devId)) {
                pending.run.cancel();
            }
        }
        prune(compressedPictures);
        return 0;
    }

    /**
     * A record's thumbnail: 12113 (arg1 0), 15002 (pData the picture), 15003; only 12113 with a
     * negative arg1 for an unknown device or file or an empty name. All with seq.
     */
    public static synchronized int DownloadRecordThumbnail(int hUser, String devId, String fileName, int channel, int seq) {
        int code = empty(fileName) ? E_PARAM : check(devId, channel);
        if (code == 0 && findFile(devId, fileName) == null) {
            code = E_NOT_FOUND;
        }
        if (code < 0) {
            return answer(hUser, 12113, seq, code, null);
        }
        prune(thumbnails);
        Sequence run = new Sequence().reply(hUser, 12113, 0, 0, seq, fileName, null)
                .reply(hUser, 15002, 0, 0, seq, fileName, picture())
                .reply(hUser, 15003, 0, 0, seq, fileName, null)
                .start();
        thumbnails.add(new Pending(hUser, devId, seq, run));
        return 0;
    }

    /** Cancels the handle's thumbnails not yet done (handle is not needed). */
    public static synchronized int CancelDownloadRecordThumbnail(int hUser, int handle) {
        for (Pending pending : thumbnails) {
            if (pending.hUser == hUser) {
                pending.run.cancel();
            }
        }
        prune(thumbnails);
        return 0;
    }

    // --- alarms --------------------------------------------------------------------------------

    /** Keeps the push set-up (no reply). */
    public static synchronized int AlarmInit(int hUser, String data, int mode) {
        if (empty(data)) {
            return E_PARAM;
        }
        alarmInitData = data;
        return 0;
    }

    private static void addAlarm(Camera camera, LocalDateTime time, String event) {
        String id = camera.sn + "-" + nextAlarmId++;
        JSONObject msg = new JSONObject(true);
        msg.put("id", id);
        msg.put("sn", camera.sn);
        msg.put("event", event);
        msg.put("time", time.format(TIME));
        msg.put("pic", camera.sn + "/" + id + ".jpg");
        camera.alarms.add(msg);
    }

    /**
     * Reply 6401: subscribes the devices (data: a JSON array or object of ids, or ids separated by
     * commas); a device's first subscription gives it three alarm messages of the last days.
     */
    public static synchronized int AlarmSubscribe(int hUser, String data, int mode) {
        List<String> ids = idList(data);
        int code = ids.isEmpty() ? E_PARAM : 0;
        for (String id : ids) {
            if (known(id) == null) {
                code = E_NO_DEVICE;
            }
        }
        if (code == 0) {
            LocalDateTime now = LocalDateTime.now().withNano(0);
            for (String id : ids) {
                alarmSubscribed.add(id);
                Camera camera = known(id);
                if (camera.alarms.isEmpty()) {
                    addAlarm(camera, now.minusDays(3).minusHours(5), "MotionDetect");
                    addAlarm(camera, now.minusHours(26), "MotionDetect");
                    addAlarm(camera, now.minusMinutes(10), "HumanDetect");
                }
            }
        }
        return answer(hUser, 6401, mode, code, code == 0 ? JSON.toJSONString(ids) : null);
    }

    /** Reply 6402: -8 when none of the devices was subscribed. */
    public static synchronized int AlarmCancelSubscribe(int hUser, String data, int mode) {
        List<String> ids = idList(data);
        int removed = 0;
        for (String id : ids) {
            removed += alarmSubscribed.remove(id) ? 1 : 0;
        }
        int code = ids.isEmpty() ? E_PARAM : removed == 0 ? E_NOT_FOUND : 0;
        return answer(hUser, 6402, mode, code, code == 0 ? JSON.toJSONString(ids) : null);
    }

    /** Reply 6409: {"id": subscribed, ...} in str. */
    public static synchronized int AlarmQuerySubscribeStatus(int hUser, String devIds, int mode) {
        List<String> ids = idList(devIds);
        JSONObject status = new JSONObject(true);
        for (String id : ids) {
            status.put(id, alarmSubscribed.contains(id));
        }
        return answer(hUser, 6409, mode, ids.isEmpty() ? E_PARAM : 0, status.toJSONString());
    }

    /**
     * Reply 6403: the alarm messages of the subscribed devices named in data (ids as for
     * AlarmSubscribe; a JSON object may add "date": "yyyy-MM-dd"), newest first, as a JSON array.
     */
    public static synchronized int AlarmQueryAlarmMsgList(int hUser, String data, int mode) {
        List<String> ids = idList(data);
        JSONObject json = data != null && data.trim().startsWith("{") ? parseObject(data) : null;
        String date = json == null ? null : json.getString("date");
        LocalDateTime day = empty(date) ? null : parseTime(date, false);
        int code = ids.isEmpty() || (!empty(date) && day == null) ? E_PARAM : 0;
        List<JSONObject> found = new ArrayList<>();
        for (String id : ids) {
            Camera camera = known(id);
            if (code < 0 || camera == null || !alarmSubscribed.contains(id)) {
                code = code < 0 ? code : camera == null ? E_NO_DEVICE : E_NOT_FOUND;
                continue;
            }
            for (JSONObject msg : camera.alarms) {
                if (day == null || msg.getString("time").startsWith(day.toLocalDate().toString())) {
                    found.add(msg);
                }
            }
        }
        found.sort((a, b) -> b.getString("time").compareTo(a.getString("time")));
        return answer(hUser, 6403, mode, code, code == 0 ? JSON.toJSONString(found) : null);
    }

    /**
     * Reply 6408: data is a JSON object with the message ids in "ids" (or "id"), or without ids
     * the devices whose messages all go (keys as for AlarmSubscribe); or a JSON array or text
     * separated by commas of message ids. arg1 the number deleted, -8 when none.
     */
    public static synchronized int AlarmDeleteAlarm(int hUser, String data, int mode) {
        String t = text(data).trim();
        JSONObject json = t.startsWith("{") ? parseObject(t) : null;
        Set<String> msgIds = new HashSet<>();
        List<String> devIds = new ArrayList<>();
        if (json != null) {
            collect(json.get("ids"), msgIds);
            collect(json.get("id"), msgIds);
            if (msgIds.isEmpty()) {
                devIds = idList(t);
            }
        } else {
            msgIds.addAll(idList(t));
        }
        int deleted = 0;
        for (Camera camera : cameras.values()) {
            int before = camera.alarms.size();
            if (!msgIds.isEmpty()) {
                camera.alarms.removeIf(msg -> msgIds.contains(msg.getString("id")));
            } else if (devIds.contains(camera.sn) && known(camera.sn) != null) {
                camera.alarms.clear();
            }
            deleted += before - camera.alarms.size();
        }
        int code = msgIds.isEmpty() && devIds.isEmpty() ? E_PARAM : deleted == 0 ? E_NOT_FOUND : deleted;
        return answer(hUser, 6408, mode, code, code >= 0 ? String.valueOf(deleted) : null);
    }

    /**
     * Reply 6407: the days of time's month ("yyyy-MM" or a date in it) with messages of the
     * subscribed devices, as [{"date": "yyyy-MM-dd", "count": n}, ...].
     */
    public static synchronized int AlarmQueryCalendarByTime(int hUser, String time, int mode) {
        LocalDateTime month = parseTime(time, false);
        if (month == null) {
            return answer(hUser, 6407, mode, E_PARAM, null);
        }
        String prefix = YearMonth.from(month).toString();
        Map<String, Integer> counts = new TreeMap<>();
        for (String id : alarmSubscribed) {
            Camera camera = known(id);
            if (camera == null) {
                continue;
            }
            for (JSONObject msg : camera.alarms) {
                String day = msg.getString("time").substring(0, 10);
                if (day.startsWith(prefix)) {
                    counts.merge(day, 1, Integer::sum);
                }
            }
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            JSONObject item = new JSONObject(true);
            item.put("date", entry.getKey());
            item.put("count", entry.getValue());
            list.add(item);
        }
        return answer(hUser, 6407, mode, 0, list.toJSONString());
    }

    // --- utilities -----------------------------------------------------------------------------

    /** The lower-case MD5 hex of source (UTF-8), as bytes. */
    public static byte[] EncryptMD5(String source) {
        return md5Hex(text(source)).getBytes(StandardCharsets.US_ASCII);
    }

    public static synchronized void SetBluetoothDeviceInfoToLocal(String info) {
        bluetoothInfo = text(info);
    }

    /** Base64 of source (UTF-8) into out. */
    public static int EncGeneralDevInfo(String source, ByteArrayOut out) {
        if (source == null || out == null) {
            return E_PARAM;
        }
        out.setData(Base64.getEncoder().encode(source.getBytes(StandardCharsets.UTF_8)));
        return 0;
    }

    /** Reverses EncGeneralDevInfo into out; -1 (out empty) when source is not Base64. */
    public static int DecGeneralDevInfo(String source, ByteArrayOut out) {
        if (out == null) {
            return E_PARAM;
        }
        byte[] decoded = base64Decode(source);
        out.setData(decoded);
        return decoded == null ? E_PARAM : 0;
    }

    // --- helpers -------------------------------------------------------------------------------

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JSONObject parseObject(String s) {
        if (empty(s)) {
            return null;
        }
        try {
            return JSON.parseObject(s);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean isJson(String s) {
        if (empty(s)) {
            return false;
        }
        try {
            JSON.parse(s);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String firstOf(JSONObject json, String... keys) {
        for (String key : keys) {
            if (!empty(json.getString(key))) {
                return json.getString(key);
            }
        }
        return null;
    }

    private static final String[] ID_KEYS = {"sn", "snid", "devId", "deviceId", "uuid", "sns", "snList", "devIds"};

    /**
     * Device ids from a JSON array, a JSON object (keys sn, snid, devId, deviceId, uuid, sns,
     * snList, devIds) or text separated by commas.
     */
    private static List<String> idList(String data) {
        Set<String> ids = new LinkedHashSet<>();
        String t = text(data).trim();
        if (t.startsWith("[") || t.startsWith("{")) {
            try {
                Object parsed = JSON.parse(t);
                if (parsed instanceof JSONObject) {
                    for (String key : ID_KEYS) {
                        collect(((JSONObject) parsed).get(key), ids);
                    }
                } else {
                    collect(parsed, ids);
                }
            } catch (RuntimeException ignored) {
                // not JSON: no ids
            }
        } else {
            collect(t, ids);
        }
        return new ArrayList<>(ids);
    }

    private static void collect(Object value, Set<String> into) {
        if (value instanceof JSONArray) {
            for (Object item : (JSONArray) value) {
                collect(item, into);
            }
        } else if (value instanceof JSONObject) {
            for (String key : ID_KEYS) {
                collect(((JSONObject) value).get(key), into);
            }
        } else if (value != null) {
            for (String part : value.toString().split(",")) {
                if (!part.trim().isEmpty()) {
                    into.add(part.trim());
                }
            }
        }
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" (or with a T), "yyyy-MM-dd HH:mm", "yyyy-MM-dd" or "yyyy-MM"; a date
     * alone is its start, or its last second when endOfRange. null when it does not parse.
     */
    private static LocalDateTime parseTime(String s, boolean endOfRange) {
        if (s == null) {
            return null;
        }
        String t = s.trim().replace('T', ' ');
        try {
            switch (t.length()) {
                case 19:
                    return LocalDateTime.parse(t, TIME);
                case 16:
                    return LocalDateTime.parse(t, TIME_MINUTES);
                case 10:
                    LocalDate day = LocalDate.parse(t);
                    return endOfRange ? day.atTime(23, 59, 59) : day.atStartOfDay();
                case 7:
                    YearMonth month = YearMonth.parse(t);
                    return endOfRange ? month.atEndOfMonth().atTime(23, 59, 59) : month.atDay(1).atStartOfDay();
                default:
                    return null;
            }
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static int epoch(LocalDateTime time) {
        return (int) time.atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /** The 4 octets of an IPv4 address; zeros for what does not parse. */
    private static byte[] ipBytes(String ip) {
        byte[] bytes = new byte[4];
        String[] parts = text(ip).trim().split("\\.");
        if (parts.length == 4) {
            for (int i = 0; i < 4; i++) {
                int octet = parseInt(parts[i]);
                if (octet < 0 || octet > 255) {
                    return new byte[4];
                }
                bytes[i] = (byte) octet;
            }
        }
        return bytes;
    }

    private static byte[] base64Decode(String s) {
        if (s == null) {
            return null;
        }
        try {
            return Base64.getDecoder().decode(s.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String md5Hex(String s) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }

    private static String randomText(int length) {
        String letters = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(letters.charAt(random.nextInt(letters.length())));
        }
        return text.toString();
    }
}
