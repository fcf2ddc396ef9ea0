/*
 * Drives the account host through the plug-in: registering by phone or mail, signing in by
 * password or SMS code, resetting passwords, editing and cancelling accounts, managing devices,
 * and saving app info. Each test builds its own accounts with unique names. It reads each result
 * either by the reply code or by the reply data.
 */
package com.lib.xcloud_flutter.api;

import com.lib.xcloud_flutter.PluginCase;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class AccountAPITest extends PluginCase {

    /**
     * Zero means success and a negative code means failure throughout, though some calls return a
     * state instead.
     */
    private long code(String method, Object... args) throws Exception {
        return call("XCloudAccountApiHost." + method, args).getCode();
    }

    private String data(String method, Object... args) throws Exception {
        return call("XCloudAccountApiHost." + method, args).getData();
    }

    /**
     * Registers a phone account in three steps: get a code, check it, then register. The check
     * must come first, as registrationChecksCodesAndActivation shows.
     */
    private String phoneAccount() throws Exception {
        String phone = unique("1380");
        String verCode = data("registerToGetChinaPhoneCode", phone, 1);
        assertEquals(0, code("xcRegisterToCheckCode", phone, verCode, 2));
        assertEquals(0, code("registerWithPhone", phone, "pass1234", 3));
        return phone;
    }

    @Test
    public void signInByPasswordOrSmsCodeListsDevicesUntilSignOut() throws Exception {
        String deviceId = signedInDevice();
        assertTrue(data("xcQueryDeviceList", 2).contains(deviceId));
        String phone = phoneAccount();
        assertTrue(code("loginAndGetDevList", phone, "wrong", 0) < 0);
        assertTrue(code("loginAndGetDevList", "", "pass1234", 0) < 0);
        // The code from xcSmsLoginToGetCode signs the phone account in, and that account has no
        // devices, so the list is "[]".
        assertEquals("[]", data("xcSmsLoginAndGetDevList", phone, data("xcSmsLoginToGetCode", phone, 4), 5));
        assertEquals(0, code("loginOut", 6));
        // After loginOut, the device list can no longer be read.
        assertTrue(code("xcQueryDeviceList", 0) < 0);
    }

    @Test
    public void registrationChecksCodesAndActivation() throws Exception {
        String phone = unique("1390");
        String verCode = data("getGlobalPhoneCode", phone, "+1", 0);
        // Before the code is checked, registering fails, as do a wrong code and the activation
        // query.
        assertTrue(code("registerWithPhone", phone, "pass1234", 0) < 0);
        assertTrue(code("xcRegisterToCheckCode", phone, "x" + verCode, 0) < 0);
        assertTrue(code("checkUserIsActivated", phone, 0) < 0);
        assertEquals(0, code("xcRegisterToCheckCode", phone, verCode, 0));
        assertEquals(0, code("registerWithPhone", phone, "pass1234", 0));
        assertEquals(0, code("checkUserIsActivated", phone, 0));
        assertTrue(data("getAreaCode", 0).contains("+86"));
        assertEquals(0, code("getPhoneSupportAreaCodeAndUrl", 0));
        assertTrue(code("emailRegister", "no-at-sign", "pass1234", 0) < 0);
    }

    @Test
    public void forgottenPasswordIsResetByCodeByMailOrPhone() throws Exception {
        String email = unique("mail") + "@example.com";
        code("emailRegister", email, "old", 0);
        String verCode = data("forgetPwdToGetCode", email, "+1", 0);
        assertEquals(0, code("xcResetPasswordToCheckCode", email, verCode, 0));
        assertEquals(0, code("forgetPwdToResetPwd", email, verCode, "new", 0));
        assertEquals(0, code("loginAndGetDevList", email, "new", 0));
        String phone = phoneAccount();
        // The phone reset skips xcResetPasswordToCheckCode and passes the fresh code straight to
        // forgetPwdToResetPwd.
        assertEquals(0, code("forgetPwdToResetPwd", phone, data("forgetPwdToGetCode", phone, "+86", 1), "newer", 1));
        assertEquals(0, code("loginAndGetDevList", phone, "newer", 0));
        assertEquals(0, code("forgetPwdToResetPwdBySendEmail", email, 0));
        assertEquals(0, code("checkResetPwdIsActivated", email, 0));
        assertEquals(0, code("resetAccountPwd", email, 0));
    }

    @Test
    public void accountInfoNicknameBindingTokensAndCancellation() throws Exception {
        String user = phoneAccount();
        code("loginAndGetDevList", user, "pass1234", 0);
        assertNotEquals("", data("xcGetAccessToken", 0));
        assertNotEquals("", data("xcGetRealAccessToken", 0));
        assertEquals(0, code("xcModifyAccountNickName", "Ann", 0));
        String email = unique("bind") + "@example.com";
        // Binding needs the code from xcGetVerCodeForBindAccount, and the empty argument is passed
        // as it is.
        assertEquals(0, code("xcAccountBindPhoneOrEmail", email, data("xcGetVerCodeForBindAccount", email, "", 0), 0));
        // The user info must show the new nickname before the bound mail address.
        assertTrue(data("getUserInfo", 0).matches(".*Ann.*" + email + ".*"));
        assertEquals(0, code("accountCancellation", user, 0));
        // After cancellation, the access token reads back empty and the password no longer signs
        // in.
        assertEquals("", data("xcGetAccessToken", 0));
        assertTrue(code("loginAndGetDevList", user, "pass1234", 0) < 0);
    }

    @Test
    public void devicesAreAddedEditedRemovedAndReportTheirState() throws Exception {
        // Listening starts before sign-in, so the event from getDevState is caught. That event
        // carries the same state 1 as the code, together with the device id.
        List<Object> states = dart.listen("xcloud.sdk/device_state");
        String deviceId = signedInDevice();
        assertEquals(1, code("getDevState", deviceId, 2));
        assertEquals(Map.of("state", 1, "uuid", deviceId), states.get(0));
        assertEquals(0, code("xcSubscribeInfoFromServer", deviceId, 0));
        assertEquals(0, code("xcUnsubscribeInfoFromServer", deviceId, 0));
        assertEquals(0, code("xcEditDeviceInfo", "{\"devId\":\"" + deviceId + "\",\"devName\":\"Porch\"}", 0));
        assertTrue(data("xcQueryDeviceList", 0).contains("Porch"));
        // A device already on the account cannot be added again.
        assertTrue(code("addDevice", deviceId, 0) < 0);
        assertEquals(0, code("removeDevice", deviceId, 0));
        assertEquals("[]", data("xcQueryDeviceList", 0));
    }

    @Test
    public void appInfoIsSavedAndReadBack() throws Exception {
        String user = phoneAccount();
        code("loginAndGetDevList", user, "pass1234", 0);
        assertEquals(0, code("xcEncodeInfo", "{\"theme\":\"dark\"}", 1, 0));
        // Info encoded while signed in is read back by the user name.
        assertEquals("{\"theme\":\"dark\"}", data("xcDecodeInfo", user, 0));
    }
}
