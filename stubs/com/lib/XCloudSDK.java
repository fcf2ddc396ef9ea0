// Stand-in for the camera vendor's SDK, its cloud and its cameras, used on the main thread; nothing here
// contacts a network. Replies are posted on the main looper to the callback of the call's handle: what = the
// id the caller's key is built on, seq = the call's seq or mode, arg1 >= 0 when met, else -1. A device is
// known when in the signed-in account's list or set up by StartDistribute. A verification code (6 random
// digits, given back in str) is accepted only as the last one sent for its user name.
package com.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;

import com.alibaba.fastjson.*;
import com.basic.G;
import com.lib.sdk.struct.*;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.*;
import java.util.stream.Collectors;

public class XCloudSDK {

    private static final int ERR = -1, ONLINE = 1, ASLEEP = 2;
    // kinds of play; StopMediaPlay ends LIVE to DOWN
    private static final int LIVE = 0, CARD = 1, CLOUD = 2, URL = 3, DOWN = 4, URL_DOWN = 5, THUMB = 6, PIC = 7, SEND = 8, DIST = 9;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HH.mm.ss");
    private static final Pattern FILE = Pattern.compile("(?:.*/)?(\\d{4}-\\d\\d-\\d\\d)/([\\d.]{8}-[\\d.]{8})\\.(h264|jpg|png)");
    private static final Pattern CLOUD_URL = Pattern.compile("cloud://([^/]+)/(\\d{1,10})-\\d+\\.mp4");
    private static final String[] ID_KEYS = {"sn", "devId", "uuid", "snList", "devIds", "ids", "id"};
    private static final SecureRandom random = new SecureRandom();

    private static final Map<Integer, IFunSDKResult> callbacks = new HashMap<>();
    private static int nextHandle = 1;
    private static String appKey = "", serverUrl = "", token = "";
    private static final Map<String, Account> accounts = new HashMap<>();
    private static Account user;
    private static final Map<String, String> codes = new HashMap<>();
    private static final Set<String> verified = new HashSet<>();
    private static final Map<String, Cam> cams = new LinkedHashMap<>();
    private static final Map<String, String> local = new HashMap<>();
    private static final Map<Integer, String> loggedIn = new HashMap<>();
    private static final Map<String, Set<Integer>> stateSubs = new HashMap<>();
    private static final Set<String> alarmSubs = new LinkedHashSet<>();
    private static final Map<Integer, Play> plays = new HashMap<>();
    private static Play distribution;
    private static int alarmCount;

    private static final class Account {
        final String name;
        String pwd, nick = "", appInfo;
        final Map<String, String> devices = new LinkedHashMap<>();

        Account(String name, String pwd) {
            this.name = name;
            this.pwd = pwd;
        }
    }

    private static final class Cam {
        final String sn, mac = "02" + hex(5).toUpperCase().replaceAll("(..)", ":$1");
        final CONFIG_IPAddress ip = new CONFIG_IPAddress();
        boolean lan, searched;
        int state = ONLINE;
        String pwd = "", randUser = "", randPwd = "";
        final Map<String, String> configs = new HashMap<>();
        final List<JSONObject> alarms = new ArrayList<>();

        Cam(String sn) {
            this.sn = sn;
        }
    }

    // a play, a download or a queued answer: its messages come 100 ms apart; nothing more is posted once it is off
    private static final class Play {
        final int kind, h, seq, handle = nextHandle++;
        final String dev;
        boolean off;
        long at; // uptime of its next message

        Play(int kind, int h, String dev, int seq) {
            this.kind = kind;
            this.h = h;
            this.dev = dev;
            this.seq = seq;
            plays.put(handle, this);
        }

        Play send(int what, int arg1, int arg2, String str, byte[] data) {
            at = Math.max(at, SystemClock.uptimeMillis());
            XCloudSDK.send(this, h, what, arg1, arg2, seq, str, data);
            at += 100;
            return this;
        }

        int finish() {
            post(() -> plays.remove(handle), at - SystemClock.uptimeMillis());
            return handle;
        }
    }

    private record Rec(LocalDateTime begin, LocalDateTime end, int type) {
        String name() {
            return begin.toLocalDate() + "/" + begin.format(HMS) + "-" + end.format(HMS);
        }
    }

    public static int GetId(int reserved, IFunSDKResult callback) {
        if (callback == null) return ERR;
        callbacks.put(nextHandle, callback);
        return nextHandle++;
    }

    private static void post(Runnable r, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMillis);
    }

    private static void send(Play p, int h, int what, int arg1, int arg2, int seq, String str, byte[] data) {
        post(() -> {
            IFunSDKResult callback = callbacks.get(h);
            if (callback == null || p != null && p.off) return;
            MsgContent content = new MsgContent();
            content.seq = seq;
            content.str = str;
            content.pData = data;
            callback.OnFunSDKResult(Message.obtain(null, what, arg1, arg2), content);
        }, p == null ? 0 : p.at - SystemClock.uptimeMillis());
    }

    private static int reply(int h, int what, int arg1, int arg2, int seq, String str, byte[] data) {
        send(null, h, what, arg1, arg2, seq, str, data);
        return arg1;
    }

    private static int answer(int h, int what, int seq, boolean ok, String str) {
        return reply(h, what, ok ? 0 : ERR, 0, seq, ok ? str : null, null);
    }

    private static int fail(int h, int what, int seq) {
        return reply(h, what, ERR, 0, seq, null, null);
    }

    private static List<Play> end(Predicate<Play> which) {
        List<Play> ended = plays.values().stream().filter(which).toList();
        plays.values().removeAll(ended);
        ended.forEach(p -> p.off = true);
        return ended;
    }

    public static int Init(String param) {
        JSONObject j = obj(param);
        if (j == null || first(j, "PlatUUID") == null || first(j, "PlatAppKey") == null || first(j, "PlatAppSecret") == null) return ERR;
        appKey = j.getString("PlatAppKey");
        return 0;
    }

    public static void SetAppParams(String uuid, String key, String secret, int movedCard) {
        appKey = text(key);
    }

    public static int SetServerIPAndPort(String ipDdns, String ipLan, int portDdns, int portLan) {
        if (!has(ipDdns) || portDdns <= 0 || portDdns > 65535) return ERR;
        serverUrl = ipDdns + ":" + portDdns;
        return 0;
    }

    public static void SetServerAddressByUrl(String url, String urlHttps) {
        serverUrl = has(urlHttps) ? urlHttps : text(url);
    }

    public static int InitBasicInfo(String json) {
        return obj(json) == null ? ERR : 0;
    }

    public static void Log(String msg) {
        android.util.Log.i("XCloudSDK", String.valueOf(msg));
    }

    private static Account account(String name) {
        return accounts.get(name);
    }

    private static boolean isMail(String name) {
        return name != null && name.contains("@");
    }

    private static String signIn(Account a) {
        user = a;
        token = a == null ? "" : hex(16);
        return a == null ? null : devList(a);
    }

    private static String devList(Account a) {
        JSONArray list = new JSONArray();
        a.devices.forEach((id, name) -> list.add(json("devId", id, "devName", name, "state", cam(id).state)));
        return list.toJSONString();
    }

    private static int sendCode(int h, int what, int mode, String name, boolean ok) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        if (ok) codes.put(name, code);
        return answer(h, what, mode, ok, code);
    }

    private static boolean codeOk(String name, String code, boolean useUp) {
        boolean ok = has(code) && code.equals(codes.get(name));
        if (ok && useUp) codes.remove(name);
        return ok;
    }

    public static int LoginAndGetDevList(int hUser, String userName, String password, int mode) {
        Account a = account(userName);
        boolean ok = a != null && a.pwd.equals(password);
        return answer(hUser, 5000, mode, ok, ok ? signIn(a) : null);
    }

    public static int GetDevList(int hUser, int mode) {
        return answer(hUser, 5000, mode, user != null, user != null ? devList(user) : null);
    }

    public static int SysLogout(int hUser, int mode) {
        boolean ok = user != null;
        signIn(null);
        return answer(hUser, 5047, mode, ok, null);
    }

    public static int EmailRegister(int hUser, String email, String password, int mode) {
        boolean ok = isMail(email) && has(password) && account(email) == null;
        if (ok) accounts.put(email, new Account(email, password));
        return answer(hUser, 5097, mode, ok, email);
    }

    public static int CheckUserIsActivated(int hUser, String userName, int mode) {
        return answer(hUser, 5099, mode, account(userName) != null, userName);
    }

    public static int GetVerCodeForRegister(int hUser, String userName, int mode) {
        return sendCode(hUser, 5010, mode, userName, has(userName) && account(userName) == null);
    }

    public static int SendGlobalPhoneCode(int hUser, String userName, String areaCode, int mode) {
        return sendCode(hUser, 5082, mode, userName, has(userName) && account(userName) == null);
    }

    public static int CheckUserRegisterVerCode(int hUser, String userName, String verCode, int mode) {
        boolean ok = codeOk(userName, verCode, true);
        if (ok) verified.add(userName);
        return answer(hUser, 5100, mode, ok, userName);
    }

    public static int Register(int hUser, String userName, String password, int mode) {
        boolean ok = has(password) && account(userName) == null && verified.remove(userName);
        if (ok) accounts.put(userName, new Account(userName, password));
        return answer(hUser, 5011, mode, ok, userName);
    }

    public static int GetVerCodeForPasswordReset(int hUser, String userName, String countryCode, int mode) {
        return sendCode(hUser, isMail(userName) ? 5043 : 5014, mode, userName, account(userName) != null);
    }

    public static int ResetPasswordByUserName(int hUser, String userName, int mode) {
        return sendCode(hUser, 5013, mode, userName, account(userName) != null);
    }

    public static int SendEmailLinkToResetPwd(int hUser, String email, int mode) {
        return sendCode(hUser, 5201, mode, email, isMail(email) && account(email) != null);
    }

    public static int CheckResetPwdIsActivated(int hUser, String email, int mode) {
        return answer(hUser, 5202, mode, account(email) != null && codes.containsKey(email), email);
    }

    public static int CheckVerCodeForPasswordReset(int hUser, String userName, String verCode, int mode) {
        return answer(hUser, 5015, mode, account(userName) != null && codeOk(userName, verCode, false), userName);
    }

    public static int ResetPassword(int hUser, String userName, String verCode, String newPassword, int mode) {
        Account a = account(userName);
        boolean ok = a != null && has(newPassword) && codeOk(userName, verCode, true);
        if (ok) a.pwd = newPassword;
        return answer(hUser, isMail(userName) ? 5045 : 5016, mode, ok, userName);
    }

    private static String areaCodes(boolean withUrl) {
        JSONArray list = new JSONArray();
        for (String[] a : new String[][]{{"+1", "US"}, {"+86", "CN"}}) {
            list.add(json("areaCode", a[0], "country", a[1], "url", withUrl ? serverUrl : null));
        }
        return list.toJSONString();
    }

    public static int GetPhoneSupportAreaCode(int hUser, int mode) {
        return answer(hUser, 5081, mode, true, areaCodes(false));
    }

    public static int GetPhoneSupportAreaCodeAndUrl(int hUser, int mode) {
        return answer(hUser, 5206, mode, true, areaCodes(true));
    }

    public static int GetSmsLoginVerCode(int hUser, String phone, int mode) {
        return sendCode(hUser, 5076, mode, phone, account(phone) != null);
    }

    public static int SmsGetDevList(int hUser, String account, String verCode, int reserved, int mode) {
        Account a = account(account);
        boolean ok = a != null && codeOk(account, verCode, true);
        return answer(hUser, 5077, mode, ok, ok ? signIn(a) : null);
    }

    public static String GetAccessToken() {
        return token;
    }

    public static String GetRealAccessToken() {
        return user == null ? "" : md5(token + ":" + appKey);
    }

    /**
     * The account list comes from this process's memory only, so every account, device and code is
     * lost when the app restarts. The vendor's cloud keeps them on its servers.
     */
    public static int GetUserInfo(int hUser, int mode) {
        return answer(hUser, 5049, mode, user != null, user == null ? null
                : json("userName", user.name, "nickName", user.nick, "names", accounts.keySet().stream().filter(k -> account(k) == user).toList()).toJSONString());
    }

    public static int ModifyAccountNickname(int hUser, String nickName, int mode) {
        boolean ok = has(nickName) && user != null;
        if (ok) user.nick = nickName;
        return answer(hUser, 5205, mode, ok, nickName);
    }

    public static int GetVerCodeForBindAccount(int hUser, String userName, String areaCode, int mode) {
        Account owner = account(userName);
        return sendCode(hUser, isMail(userName) ? 5054 : 5050, mode, userName, has(userName) && user != null && (owner == null || owner == user));
    }

    public static int AccountBindPhoneOrEmail(int hUser, String userName, String verCode, int mode) {
        boolean ok = user != null && codeOk(userName, verCode, true);
        if (ok) accounts.put(userName, user);
        return answer(hUser, isMail(userName) ? 5055 : 5051, mode, ok, userName);
    }

    public static int CancellationAccount(int hUser, String userName, int mode) {
        boolean ok = user != null && account(userName) == user;
        if (ok) accounts.values().removeIf(a -> a == user);
        if (ok) signIn(null);
        return answer(hUser, 5075, mode, ok, userName);
    }

    public static int SaveAppInfo(int hUser, String data, int saveType, int mode) {
        boolean ok = has(data) && user != null;
        if (ok) user.appInfo = data;
        return answer(hUser, 5203, mode, ok, null);
    }

    public static int QueryAppInfo(int hUser, String userName, int mode) {
        Account a = account(userName);
        return answer(hUser, 5204, mode, a != null && a.appInfo != null, a == null ? null : a.appInfo);
    }

    private static Cam cam(String sn) {
        return cams.computeIfAbsent(sn, Cam::new);
    }

    private static Cam known(String dev) {
        Cam c = cams.get(dev);
        return (c != null && c.lan) || (user != null && user.devices.containsKey(dev)) ? cam(dev) : null;
    }

    private static int ptz(String dev) {
        return known(dev) == null ? ERR : 0;
    }

    private static String[] devArg(String arg) {
        JSONObject j = obj(arg);
        return j == null ? new String[]{text(arg).trim(), null} : new String[]{text(first(j, "sn", "devId")).trim(), first(j, "devName", "name")};
    }

    public static int AddDevice(int hUser, String device, int mode) {
        String[] d = devArg(device);
        boolean ok = has(d[0]) && user != null && !user.devices.containsKey(d[0]);
        if (ok) user.devices.put(cam(d[0]).sn, has(d[1]) ? d[1] : d[0]);
        return answer(hUser, 5004, mode, ok, d[0]);
    }

    public static int RemoveDevice(int hUser, String device, int mode) {
        String id = devArg(device)[0];
        return answer(hUser, 5006, mode, user != null && user.devices.remove(id) != null, id);
    }

    public static int EditDevice(int hUser, String data, int mode) {
        String[] d = devArg(data);
        boolean ok = has(d[1]) && user != null && user.devices.containsKey(d[0]);
        if (ok) user.devices.put(d[0], d[1]);
        return answer(hUser, 5005, mode, ok, d[0]);
    }

    public static int SysGetDevState(int hUser, String devId, int mode) {
        return reply(hUser, 5009, GetDevState(devId, 0), 0, mode, devId, null);
    }

    public static int SubscribeInfoFromServer(int hUser, String devId, int mode) {
        if (known(devId) == null) return ERR;
        stateSubs.computeIfAbsent(devId, k -> new HashSet<>()).add(hUser);
        SysGetDevState(hUser, devId, 0);
        return 0;
    }

    public static int UnSubscribeInfoFromServer(int hUser, String devId, int mode) {
        return stateSubs.getOrDefault(devId, new HashSet<>()).remove(hUser) ? 0 : ERR;
    }

    private static Cam setState(String dev, int state) {
        Cam c = known(dev);
        if (c != null && c.state != state) stateSubs.getOrDefault(dev, Set.of()).forEach(h -> reply(h, 5009, state, 0, 0, dev, null));
        if (c != null) c.state = state;
        return c;
    }

    // sets a camera up (data "S:ssidP:passwordT:authMode"): 5106 with its SDK_CONFIG_NET_COMMON_V2
    public static int StartDistribute(int hUser, String ssid, String data, String extendInfo, String gateway,
                                      int authMode, int reserved, String mac, int port, int seq) {
        String prefix = "S:" + text(ssid) + "P:", d = text(data);
        int t = d.lastIndexOf("T:");
        boolean ok = has(ssid) && d.startsWith(prefix) && t >= prefix.length() && (authMode <= 0 || t > prefix.length());
        StopDistribute();
        if (!ok) return fail(hUser, 5106, seq);
        Play p = distribution = new Play(DIST, hUser, null, seq);
        post(() -> {
            if (p.off) return;
            distribution = null;
            p.send(5106, 0, 0, null, G.ObjToBytes(lanCam(gateway, port))).finish();
        }, 1000);
        return 0;
    }

    private static SDK_CONFIG_NET_COMMON_V2 lanCam(String gateway, int port) {
        Cam c = cam(hex(8));
        c.lan = true;
        int[] g = Arrays.stream((text(gateway) + ".0.0.0").split("\\.")).mapToInt(x -> x.matches("\\d{1,3}") ? Integer.parseInt(x) : 0).toArray();
        c.ip.setIp((byte) g[0], (byte) g[1], (byte) g[2], (byte) (100 + cams.size() % 100));
        c.randUser = "u" + hex(4);
        c.randPwd = hex(6);
        SDK_CONFIG_NET_COMMON_V2 n = new SDK_CONFIG_NET_COMMON_V2();
        n.st_01_HostIP = c.ip;
        n.st_05_TCPPort = port > 0 && port <= 65535 ? port : 34567;
        G.SetValue(n.st_13_sMac, c.mac);
        G.SetValue(n.st_14_sSn, c.sn);
        G.SetValue(n.st_18_sRandomUser, c.randUser);
        G.SetValue(n.st_19_sRandomPwd, c.randPwd);
        G.SetValue(n.st_20_sPid, md5(c.sn).substring(0, 8).toUpperCase());
        return n;
    }

    public static int StopDistribute() {
        if (distribution == null) return ERR;
        end(p -> p == distribution);
        fail(distribution.h, 5106, distribution.seq);
        distribution = null;
        return 0;
    }

    /**
     * Only cameras set up through StartDistribute in this process are found, and no LAN broadcast
     * is sent; the timeout is ignored and the reply is immediate.
     */
    public static int SearchDevices(int hUser, int timeout, int seq) {
        List<SXSDK_CONFIG_NET_COMMON> found = new ArrayList<>();
        for (Cam c : cams.values()) {
            if (!c.lan) continue;
            c.searched = true;
            SXSDK_CONFIG_NET_COMMON n = new SXSDK_CONFIG_NET_COMMON();
            G.SetValue(n.st_00_HostName, "cam-" + c.sn.substring(0, 6));
            n.st_01_HostIP = c.ip;
            n.st_09_HttpPort = 80;
            G.SetValue(n.st_18_sMac, c.mac);
            G.SetValue(n.st_19_sSn, c.sn);
            found.add(n);
        }
        int n = found.size();
        return reply(hUser, 13001, n, n, seq, null, n == 0 ? null : G.ObjToBytes(found.toArray()));
    }

    public static boolean DevIsSearched(String devId) {
        Cam c = cams.get(devId);
        return c != null && c.searched;
    }

    /**
     * No connection to a camera is opened. The login succeeds or fails only by comparing the
     * locally stored user and password with the in-memory camera, while the vendor's SDK logs in
     * to the device over the network.
     */
    public static int DevLogin(int hUser, String devId, int seq) {
        Cam c = known(devId);
        String u = local.getOrDefault(devId + "/user", "admin"), pw = GetLocalPwd(devId);
        boolean ok = c != null && c.state == ONLINE && (u.equals("admin") && pw.equals(c.pwd) || u.equals(c.randUser) && pw.equals(c.randPwd));
        if (ok) loggedIn.put(hUser, devId);
        return answer(hUser, 12001, seq, ok, devId);
    }

    public static int DevLogout(String devId) {
        loggedIn.values().removeIf(id -> id.equals(devId));
        return ptz(devId);
    }

    public static int DevWakeup(int hUser, String devId, int reserved, int seq) {
        return answer(hUser, 5214, seq, setState(devId, ONLINE) != null, devId);
    }

    public static int DevSleep(int hUser, String devId) {
        return setState(devId, ASLEEP) == null ? ERR : DevLogout(devId);
    }

    public static int GetDevState(String devId, int type) {
        Cam c = known(devId);
        return c == null ? ERR : c.state;
    }

    public static int GetCurNetType(String devId) {
        Cam c = known(devId);
        return c == null ? ERR : c.lan ? 0 : 1;
    }

    public static int GetDeviceInfo(int hUser, String devId, String typeName) {
        Cam c = known(devId);
        boolean ok = c != null && has(typeName);
        return answer(hUser, 12101, 0, ok, ok ? json("Name", typeName, typeName,
                json("SerialNo", c.sn, "HostIP", c.ip.getIp(), "MacAddress", c.mac, "ChannelNum", 1)).toJSONString() : null);
    }

    private static int config(int h, int what, int seq, String dev, int channel, String name, byte[] value) {
        Cam c = has(name) ? known(dev) : null;
        String key = channel + "/" + name, got = null;
        if (c != null && value != null) c.configs.put(key, new String(value, StandardCharsets.UTF_8));
        else if (c != null) got = c.configs.get(key);
        return answer(h, what, seq, c != null && (value != null || got != null), got);
    }

    public static int DevGetChnConfig(int hUser, String devId, int channel, String name, int reserve1, int reserve2, int reserve3) {
        return config(hUser, 5128, 0, devId, channel, name, null);
    }

    public static int DevSetChnConfig(int hUser, String devId, int channel, String name, byte[] json, int reserve2, int reserve3, int reserve4) {
        return config(hUser, 5129, 0, devId, channel, name, json == null ? new byte[0] : json);
    }

    public static int DevGetSysConfig(int hUser, String devId, String name, int reserve1, int reserve2, int reserve3) {
        return config(hUser, 5128, 0, devId, -1, name, null);
    }

    public static int DevSetSysConfig(int hUser, String devId, String name, byte[] json, int reserve2, int reserve3, int reserve4) {
        return config(hUser, 5129, 0, devId, -1, name, json == null ? new byte[0] : json);
    }

    public static int DevSysConfigNotLogin(int hUser, String devId, String name, byte[] value, int timeout, int retry, int seq) {
        return config(hUser, 5130, seq, devId, -1, name, value);
    }

    public static int DevChnConfigNotLogin(int hUser, String devId, int channel, String name, byte[] value, int timeout, int retry, int seq) {
        return config(hUser, 5131, seq, devId, channel, name, value);
    }

    public static int ModifyDevicePassword(int hUser, String devId, String newPassword, String userName,
                                           String oldPassword, int timeout, int retry) {
        Cam c = known(devId);
        if (c == null || newPassword == null || !"admin".equals(userName) || !c.pwd.equals(text(oldPassword))) return ERR;
        c.pwd = newPassword;
        if (local.getOrDefault(devId + "/user", "admin").equals(userName)) local.put(devId + "/pwd", newPassword);
        return 0;
    }

    public static int SetLocalUserNameAndPwd(String devId, String userName, String password) {
        if (!has(devId) || !has(userName)) return ERR;
        local.put(devId + "/user", userName);
        local.put(devId + "/pwd", text(password));
        return 0;
    }

    public static String GetLocalUserName(String devId) {
        return local.getOrDefault(devId + "/user", "");
    }

    public static String GetLocalPwd(String devId) {
        return local.getOrDefault(devId + "/pwd", "");
    }

    public static int SetLocalToken(String devId, String token) {
        if (!has(devId)) return ERR;
        local.put(devId + "/token", text(token));
        return 0;
    }

    public static String GetLocalToken(String devId) {
        return local.getOrDefault(devId + "/token", "");
    }

    public static String DecDevRandomUserInfo(String devId, String info) {
        return new String(unBase64(info), StandardCharsets.UTF_8);
    }

    public static int AddDevInfoToDC(String sn) {
        return has(sn) ? 0 : ERR;
    }

    /**
     * No file is read or transferred. Only a start message and a completion message are queued,
     * whereas the vendor's SDK sends the file's contents to the device.
     */
    public static int StartSendFileToDev(int hUser, String devId, String remotePath, String fileName, int timeout, int seq) {
        if (!has(fileName) || known(devId) == null) {
            reply(hUser, 13010, 1, ERR, seq, null, null);
            return ERR;
        }
        new Play(SEND, hUser, devId, seq).send(13010, 2, 0, fileName, null).finish();
        return 0;
    }

    public static int StopSendFileToDev(int hUser) {
        List<Play> ended = end(p -> p.kind == SEND && p.h == hUser);
        ended.forEach(p -> reply(hUser, 13010, 1, ERR, p.seq, null, null));
        return ended.isEmpty() ? ERR : 0;
    }

    public static int BatchGetDevCapability(int hUser, String devIds, int seq) {
        JSONArray list = new JSONArray();
        for (String id : idList(devIds)) {
            Cam c = known(id);
            list.add(c == null ? json("sn", id, "error", ERR) : json("sn", id, "state", c.state, "netType", c.lan ? 0 : 1));
        }
        boolean ok = list.stream().anyMatch(x -> !((JSONObject) x).containsKey("error"));
        return reply(hUser, 5092, ok ? 0 : ERR, 0, seq, list.isEmpty() ? null : list.toJSONString(), null);
    }

    /**
     * No command reaches a camera, so nothing moves. This stub only checks that the action is
     * non-blank and the device is known, whereas the vendor's SDK sends the PTZ action to the
     * device.
     */
    public static int PTZControl(int hUser, String devId, int channel, String action, int param0, int param1, int param2) {
        return has(action) ? ptz(devId) : ERR;
    }

    public static int DevPtzPreset(int hUser, String devId, int channel, String action, int param0) {
        return has(action) ? ptz(devId) : ERR;
    }

    public static int SetPtzTourPoint(int hUser, String devId, int channel, int tour, int point, int time, int add) {
        return ptz(devId);
    }

    public static int DeleteDevPtzTour(int hUser, String devId, int channel, int tour) {
        return ptz(devId);
    }

    public static int DevPtzTour(int hUser, String devId, int channel, int tour, int start, int param2) {
        if (ptz(devId) == 0 && start != 0) reply(hUser, 12117, 0, tour, 0, devId, null);
        return ptz(devId);
    }

    // a day's recordings in time order: SD card (3) or cloud (4 one-minute clips, the first two back to back)
    private static List<Rec> recs(String dev, LocalDate day, boolean cloud) {
        List<Rec> list = new ArrayList<>();
        int d = day.getDayOfMonth(), s = Math.floorMod(dev.hashCode(), 10);
        LocalDateTime b = null;
        for (int i = 0; i < (cloud ? 4 : 3) && d % 7 != 0; i++) {
            // Recordings are not read from any card or cloud: each day's list is made up from the
            // day of the month and a hash of the device id, and days divisible by 7 have none. The
            // vendor's SDK instead reports what the camera or its cloud actually stored.
            b = cloud && i == 1 ? b.plusMinutes(1) : day.atTime((cloud ? 7 : 2) + 5 * i + d % 2, (d * (5 + 2 * i) + s) % 50);
            LocalDateTime e = b.plusSeconds(cloud ? 60 : 300 * (i + 1));
            if (!e.isAfter(LocalDateTime.now())) list.add(new Rec(b, e, cloud || i == 1 ? 2 : 1));
        }
        return list;
    }

    // the SD record at t, or when next the first that day that ends after it
    private static Rec recAt(String dev, LocalDateTime t, boolean next) {
        return t == null || known(dev) == null ? null : recs(dev, t.toLocalDate(), false).stream()
                .filter(r -> r.end.isAfter(t) && (next || !r.begin.isAfter(t))).findFirst().orElse(null);
    }

    private static List<Rec> sdRecs(String dev, LocalDateTime from, LocalDateTime to) {
        List<Rec> list = new ArrayList<>();
        for (LocalDate d = from.toLocalDate(); !d.isAfter(to.toLocalDate()); d = d.plusDays(1)) {
            recs(dev, d, false).stream().filter(r -> r.end.isAfter(from) && r.begin.isBefore(to)).forEach(list::add);
        }
        return list;
    }

    private static Rec findFile(String dev, String name) {
        Matcher m = FILE.matcher(text(name));
        try {
            return !m.matches() || known(dev) == null ? null : recs(dev, LocalDate.parse(m.group(1)), false).stream()
                    .filter(r -> r.name().equals(m.group(1) + "/" + m.group(2))).findFirst().orElse(null);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static LocalDateTime[] range(int h, String time0, String time1) {
        LocalDateTime from = time(time0, false), to = time(time1, true);
        boolean ok = known(loggedIn.get(h)) != null && from != null && to != null && !to.isBefore(from) && !from.plusDays(366).isBefore(to);
        return ok ? new LocalDateTime[]{from, to} : null;
    }

    public static int FindRecordFile(int hUser, String time0, String time1, int seq) {
        LocalDateTime[] r = range(hUser, time0, time1);
        if (r == null) return fail(hUser, 12105, seq);
        JSONArray list = new JSONArray();
        for (Rec x : sdRecs(loggedIn.get(hUser), r[0], r[1])) {
            list.add(json("FileName", x.name() + ".h264", "PicName", x.name() + ".jpg", "BeginTime", x.begin.format(TIME), "EndTime", x.end.format(TIME)));
        }
        return reply(hUser, 12105, 0, 0, seq, null, list.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    // 12111: an SDK_SearchByTimeResult of time0's day (a byte per 2 minutes: 1 normal, 2 alarm), a trailing 0
    public static int FindRecordFileByTime(int hUser, String time0, String time1, int seq) {
        LocalDateTime[] r = range(hUser, time0, time1);
        if (r == null) return fail(hUser, 12111, seq);
        LocalDateTime day = r[0].toLocalDate().atStartOfDay(), to = r[1].isBefore(day.plusDays(1)) ? r[1] : day.plusDays(1);
        SDK_SearchByTimeResult res = new SDK_SearchByTimeResult();
        res.st_0_nInfoNum = 1;
        byte[] map = res.st_1_ByTimeInfo[0].st_1_cRecordBitMap;
        for (Rec x : sdRecs(loggedIn.get(hUser), r[0], to)) {
            LocalDateTime b = x.begin.isBefore(r[0]) ? r[0] : x.begin, e = x.end.isAfter(to) ? to : x.end;
            long last = (Duration.between(day, e).getSeconds() - 1) / 120;
            for (long i = Duration.between(day, b).toMinutes() / 2; i <= last && i < map.length; i++) map[(int) i] = (byte) x.type;
        }
        byte[] bytes = G.ObjToBytes(res);
        return reply(hUser, 12111, 0, 0, seq, null, Arrays.copyOf(bytes, bytes.length + 1));
    }

    public static int SearchCalendar(int hUser, String devId, String time, int channel, int seq) {
        LocalDateTime t = time(time, false);
        if (t == null || known(devId) == null) return fail(hUser, 12110, seq);
        SXSDKSearchCalendarRes res = new SXSDKSearchCalendarRes();
        for (int d = 1; d <= YearMonth.from(t).lengthOfMonth(); d++) {
            if (!recs(devId, t.toLocalDate().withDayOfMonth(d), false).isEmpty()) res.st_01_mask |= 1 << (d - 1);
        }
        return reply(hUser, 12110, 0, 0, seq, null, G.ObjToBytes(res));
    }

    private static List<Rec> clips(String dev, int start) {
        if (start < 0 || known(dev) == null) return null;
        List<Rec> list = recs(dev, Instant.ofEpochSecond(start).atZone(ZoneId.systemDefault()).toLocalDate(), true);
        list.removeIf(r -> epoch(r.end) <= start);
        return list;
    }

    private static boolean isClip(String dev, int start) {
        List<Rec> list = clips(dev, start);
        return list != null && list.stream().anyMatch(r -> epoch(r.begin) == start);
    }

    private static int searchMedia(int h, int what, String dev, int start) {
        List<Rec> clips = clips(dev, start);
        JSONArray list = new JSONArray();
        JSONObject span = null;
        for (Rec r : clips == null ? List.<Rec>of() : clips) {
            int b = epoch(r.begin), e = epoch(r.end);
            if (what == 6300) list.add(json("devId", dev, "StartTime", b, "StopTime", e, "url", "cloud://" + dev + "/" + b + "-" + e + ".mp4"));
            else if (span == null || span.getIntValue("StopTime") != b) list.add(span = json("StartTime", b, "StopTime", e));
            else span.put("StopTime", e);
        }
        return answer(h, what, start, clips != null, list.toJSONString());
    }

    public static int SearchMediaByTime(int hUser, String devId, int start) {
        return searchMedia(hUser, 6300, devId, start);
    }

    public static int SearchMediaTimeAxis(int hUser, String devId, int start) {
        return searchMedia(hUser, 6302, devId, start);
    }

    // players: a play handle, then the start (arg1 0) and 30006 (arg2 the position, epoch seconds)

    private static int play(int kind, int h, String dev, int pos, int what, int arg2, String str) {
        return new Play(kind, h, dev, 0).send(what, 0, arg2, str, null).send(30006, 0, pos, str, null).handle;
    }

    /**
     * The View is ignored, and no stream is received, decoded or drawn; only the reply messages
     * are posted. In the vendor's SDK, a live play shows the camera's video in the given view.
     */
    public static int MediaRealPlay(int hUser, String devId, int channel, int streamType, View view, int reserved) {
        if (GetDevState(devId, 0) != ONLINE || streamType < 0) return fail(hUser, 12002, 0);
        return play(LIVE, hUser, devId, (int) (System.currentTimeMillis() / 1000), 12002, GetCurNetType(devId), devId);
    }

    public static int MediaRecordPlayByTime(int hUser, String devId, String recordJson, View view, int reserved) {
        JSONObject j = obj(recordJson);
        LocalDateTime begin = j == null ? null : time(j.getString("BeginTime"), false);
        Rec rec = recAt(devId, begin, true);
        if (rec == null) return fail(hUser, 12004, 0);
        return play(CARD, hUser, devId, epoch(rec.begin.isAfter(begin) ? rec.begin : begin), 12004, 0, devId);
    }

    public static int MediaCloudRecordPlay(int hUser, String recordJson, View view, int reserved) {
        JSONObject j = obj(recordJson);
        String dev = j == null ? null : j.getString("devId");
        int start = j == null ? -1 : j.getIntValue("StartTime");
        return isClip(dev, start) ? play(CLOUD, hUser, dev, start, 30004, 0, dev) : fail(hUser, 30004, 0);
    }

    public static int MediaPlayByUrl(int hUser, String url, String extraParam, View view, int reserved) {
        Matcher m = CLOUD_URL.matcher(text(url));
        boolean cloud = m.matches();
        int start = cloud ? (int) Long.parseLong(m.group(2)) : 0;
        if (!has(url) || (url.startsWith("cloud://") && !(cloud && isClip(m.group(1), start)))) return fail(hUser, 30004, 0);
        return play(URL, hUser, cloud ? m.group(1) : null, start, 30004, 0, url);
    }

    public static int CloudMediaSeekToTime(int playHandle, int time, int reserved) {
        Play p = plays.get(playHandle);
        if (p == null || (p.kind != CLOUD && p.kind != URL) || time < 0) return ERR;
        p.send(30006, 0, time, p.dev, null); // after the play's queued messages
        return 0;
    }

    public static int StopMediaPlay(int playHandle) {
        Play p = plays.get(playHandle);
        if (p == null || p.kind > DOWN) return ERR;
        end(x -> x == p);
        if (p.kind >= CLOUD) reply(p.h, p.kind == DOWN ? 5003 : 30002, 0, 0, 0, p.dev, null);
        return 0;
    }

    private static byte[] picture() {
        // Every picture this stub hands out is the same bundled placeholder.png, whichever
        // recording, thumbnail or remote path was asked for. The vendor's SDK returns the image
        // taken from the camera.
        try (InputStream in = XCloudSDK.class.getResourceAsStream("placeholder.png")) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // 12006, 13002 (arg1 3), 1426 (arg1 the progress), 13002 (arg1 9, pData a picture); -1 and 12006 -1 if unknown
    private static int download(int h, String dev, Rec rec, String fileName) {
        if (rec == null) return fail(h, 12006, 0);
        String name = text(fileName).toLowerCase();
        Play p = new Play(DOWN, h, dev, 0).send(12006, 0, 0, dev, null).send(13002, 3, 0, dev, null);
        for (int i = 25; i <= 100; i += 25) p.send(1426, i, 0, dev, null);
        return p.send(13002, 9, 0, rec.name(), name.endsWith(".jpg") || name.endsWith(".png") ? picture() : null).finish();
    }

    public static int MediaRecordDownload(int hUser, String devId, String fileName, int channel) {
        return download(hUser, devId, findFile(devId, fileName), fileName);
    }

    public static int MediaRecordDownloadByTime(int hUser, String devId, String recordTime, int channel) {
        JSONObject j = obj(recordTime);
        LocalDateTime at = time(j == null ? recordTime : j.getString("BeginTime"), false);
        return download(hUser, devId, recAt(devId, at, false), null);
    }

    /**
     * The url is never fetched, and the progress messages are fixed steps. The vendor's SDK
     * downloads from that address.
     */
    public static int MediaDownloadByUrl(int hUser, String devId, String url, String key) {
        if (!has(url) || known(devId) == null) {
            reply(hUser, 30013, 10, ERR, 0, key, null);
            return ERR;
        }
        Play p = new Play(URL_DOWN, hUser, devId, 0);
        for (int i = 25; i <= 100; i += 25) p.send(30013, 1, i, key, null);
        return p.send(30013, 10, 100, key, null).finish();
    }

    public static int StopUrlPlay(int handle) {
        Play p = plays.get(handle);
        if (p == null || (p.kind != URL_DOWN && p.kind != URL)) return ERR;
        end(x -> x == p);
        if (p.kind == URL) reply(p.h, 30002, 0, 0, 0, p.dev, null);
        return 0;
    }

    public static int AddDownloadComPicToTaskList(int hUser, String devId, String remotePath, String localPath, int width, int timeout, int seq) {
        if (!has(remotePath) || known(devId) == null) return fail(hUser, 12112, seq);
        new Play(PIC, hUser, devId, seq).send(12112, 0, 0, remotePath, picture()).finish();
        return 0;
    }

    public static int CancelDownloadCompressPicture(int hUser, String devId) {
        end(p -> p.kind == PIC && p.h == hUser && p.dev.equals(devId));
        return 0;
    }

    public static int DownloadRecordThumbnail(int hUser, String devId, String fileName, int channel, int seq) {
        if (findFile(devId, fileName) == null) return fail(hUser, 12113, seq);
        new Play(THUMB, hUser, devId, seq).send(12113, 0, 0, fileName, null).send(15002, 0, 0, fileName, picture()).send(15003, 0, 0, fileName, null).finish();
        return 0;
    }

    public static int CancelDownloadRecordThumbnail(int hUser, int handle) {
        end(p -> p.kind == THUMB && p.h == hUser);
        return 0;
    }

    public static int AlarmInit(int hUser, String data, int mode) {
        return has(data) ? 0 : ERR;
    }

    public static int AlarmSubscribe(int hUser, String data, int mode) {
        Set<String> ids = idList(data);
        boolean ok = !ids.isEmpty() && ids.stream().allMatch(id -> known(id) != null);
        for (String id : ok ? ids : Set.<String>of()) {
            Cam c = known(id);
            alarmSubs.add(id);
            // Alarms are invented on first subscription: motion events 10 minutes, then about a
            // day, then about two days before now, until the camera holds three. The vendor's
            // cloud instead reports alarms the camera actually raised.
            for (int minutes = 10; c.alarms.size() < 3; minutes += 1400) {
                String time = LocalDateTime.now().minusMinutes(minutes).format(TIME);
                c.alarms.add(0, json("id", c.sn + "-" + ++alarmCount, "sn", c.sn, "event", "MotionDetect", "time", time));
            }
        }
        return answer(hUser, 6401, mode, ok, null);
    }

    public static int AlarmCancelSubscribe(int hUser, String data, int mode) {
        return answer(hUser, 6402, mode, alarmSubs.removeAll(idList(data)), null);
    }

    public static int AlarmQuerySubscribeStatus(int hUser, String devIds, int mode) {
        JSONObject status = new JSONObject(true);
        idList(devIds).forEach(id -> status.put(id, alarmSubs.contains(id)));
        return answer(hUser, 6409, mode, !status.isEmpty(), status.toJSONString());
    }

    public static int AlarmQueryAlarmMsgList(int hUser, String data, int mode) {
        Set<String> ids = idList(data);
        JSONObject j = obj(data);
        String date = j == null ? "" : text(j.getString("date"));
        List<JSONObject> found = new ArrayList<>();
        ids.stream().filter(alarmSubs::contains).map(XCloudSDK::known).filter(Objects::nonNull).forEach(c -> found.addAll(c.alarms));
        found.removeIf(m -> !m.getString("time").startsWith(date));
        found.sort((a, b) -> b.getString("time").compareTo(a.getString("time")));
        return answer(hUser, 6403, mode, !ids.isEmpty(), JSON.toJSONString(found));
    }

    public static int AlarmDeleteAlarm(int hUser, String data, int mode) {
        Set<String> ids = idList(data);
        int n = 0;
        for (Cam c : cams.values()) {
            int before = c.alarms.size();
            c.alarms.removeIf(m -> ids.contains(m.getString("id")) || ids.contains(c.sn));
            n += before - c.alarms.size();
        }
        return reply(hUser, 6408, n > 0 ? n : ERR, 0, mode, null, null);
    }

    public static int AlarmQueryCalendarByTime(int hUser, String time, int mode) {
        LocalDateTime t = time(time, false);
        String month = t == null ? "-" : YearMonth.from(t).toString();
        Map<String, Long> days = alarmSubs.stream().map(XCloudSDK::known).filter(Objects::nonNull).flatMap(c -> c.alarms.stream())
                .map(m -> m.getString("time").substring(0, 10)).filter(d -> d.startsWith(month))
                .collect(Collectors.groupingBy(d -> d, TreeMap::new, Collectors.counting()));
        return answer(hUser, 6407, mode, t != null, JSON.toJSONString(days));
    }

    /**
     * The bytes returned are the ASCII of the lowercase hex MD5 digest of the source, with null
     * treated as an empty string.
     */
    public static byte[] EncryptMD5(String source) {
        return md5(text(source)).getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * The argument is ignored and nothing is stored; the body is empty in this stub.
     */
    public static void SetBluetoothDeviceInfoToLocal(String info) {
    }

    /**
     * The source is only Base64-encoded here. There is no key and no further transformation, so
     * DecGeneralDevInfo reverses it by Base64-decoding alone.
     */
    public static int EncGeneralDevInfo(String source, ByteArrayOut out) {
        if (source == null || out == null) return ERR;
        out.setData(Base64.getEncoder().encode(source.getBytes(StandardCharsets.UTF_8)));
        return 0;
    }

    public static int DecGeneralDevInfo(String source, ByteArrayOut out) {
        if (out == null) return ERR;
        out.setData(unBase64(source));
        return out.getData().length == 0 && has(source) ? ERR : 0;
    }

    private static boolean has(String s) {
        return s != null && !s.isBlank();
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    private static JSONObject obj(String s) {
        try {
            return text(s).trim().startsWith("{") ? JSON.parseObject(s) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String first(JSONObject j, String... keys) {
        return Arrays.stream(keys).map(j::getString).filter(XCloudSDK::has).findFirst().orElse(null);
    }

    private static JSONObject json(Object... kv) {
        JSONObject j = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) j.put((String) kv[i], kv[i + 1]);
        return j;
    }

    private static Set<String> idList(String data) {
        Set<String> ids = new LinkedHashSet<>();
        String t = text(data).trim();
        try {
            collect(t.startsWith("[") || t.startsWith("{") ? JSON.parse(t) : t, ids);
        } catch (RuntimeException ignored) {
        }
        return ids;
    }

    private static void collect(Object value, Set<String> into) {
        if (value instanceof JSONArray a) a.forEach(x -> collect(x, into));
        else if (value instanceof JSONObject o) Arrays.stream(ID_KEYS).forEach(k -> collect(o.get(k), into));
        else if (value != null) Arrays.stream(value.toString().split(",")).filter(XCloudSDK::has).forEach(s -> into.add(s.trim()));
    }

    // "yyyy-MM-dd HH:mm:ss" or a start of it ("yyyy-MM-dd"...): its first (or last) second
    private static LocalDateTime time(String s, boolean end) {
        String t = text(s).trim().replace('T', ' ');
        t = t.substring(0, Math.min(t.length(), 19));
        try {
            return t.length() < 7 ? null : LocalDateTime.parse(t + (end ? "0000-01-01 23:59:59" : "0000-01-01 00:00:00").substring(t.length()), TIME);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int epoch(LocalDateTime t) {
        return (int) t.atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private static byte[] unBase64(String s) {
        try {
            return Base64.getDecoder().decode(text(s).trim());
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    /**
     * MD5 is also used for GetRealAccessToken (token plus ":" plus the app key) and for the
     * eight-character product id of a camera set up by StartDistribute. Such values exist only in
     * this stub's memory and are not issued by the vendor's servers.
     */
    private static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }
}
