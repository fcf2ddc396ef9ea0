/*
 * Tests the alarm message host: push setup, subscribing devices to alarms, listing messages by
 * day, the calendar of days that have messages, and deletion. The alarm helper joins each reply's
 * code and data into one string such as "0 null", so one assertion checks both.
 */
package com.lib.xcloud_flutter.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lib.xcloud_flutter.PluginCase;

import org.junit.Test;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AlarmMessageAPITest extends PluginCase {

    private String alarm(String method, Object... args) throws Exception {
        var response = call("XCloudAlarmMessageApiHost." + method, args);
        return response.getCode() + " " + response.getData();
    }

    @Test
    public void pushIsSetUpAndSubscriptionsAreTracked() throws Exception {
        String deviceId = signedInDevice();
        String ids = "{\"snList\":[\"" + deviceId + "\"]}";
        assertEquals("0 null", alarm("alarmInit", "{\"user\":\"ann\"}", 0));
        // The phone token is read only after an idle period that follows alarmInit.
        dart.idle(300);
        var token = JSON.parseObject(call("XCloudAlarmMessageApiHost.getPhoneToken").getData());
        assertEquals(64, token.getString("token").length());
        assertEquals("HuaWei", token.getString("tokenType"));
        assertEquals("0 ", alarm("subscribeDeviceAlarmMessages", ids, 1));
        // The status data maps each device id to whether that device is subscribed.
        assertEquals("0 {\"" + deviceId + "\":true}", alarm("alarmQuerySubscribeStatus", ids, 3));
        assertEquals("0 ", alarm("unsubscribeDevicesAlarmMessages", ids, 1));
        assertEquals("0 {\"" + deviceId + "\":false}", alarm("alarmQuerySubscribeStatus", ids, 0));
        // Subscribing an unknown device returns code -1.
        assertTrue(alarm("subscribeDeviceAlarmMessages", "{\"snList\":[\"" + unique("nobody") + "\"]}", 0).startsWith("-1"));
    }

    @Test
    public void messagesAreListedByDayCountedInTheCalendarAndDeleted() throws Exception {
        String deviceId = signedInDevice();
        String ids = "{\"snList\":[\"" + deviceId + "\"]}";
        alarm("subscribeDeviceAlarmMessages", ids, 0);
        JSONArray messages = JSON.parseArray(call("XCloudAlarmMessageApiHost.queryAlarmMsgList", ids, 1).getData());
        // A newly subscribed device has three messages. The first one's time begins with a
        // yyyy-MM-dd day, which then serves as the calendar key.
        assertEquals(3, messages.size());
        String day = messages.getJSONObject(0).getString("time").substring(0, 10);
        assertTrue(call("XCloudAlarmMessageApiHost.xcAlarmCalendar", ids, day, 2).getData().contains("\"" + day + "\":"));
        String id = messages.getJSONObject(0).getString("id");
        // Deletion reports the number of messages removed, here 1, with empty data.
        assertEquals("1 ", alarm("deleteAlarmMessages", "{\"ids\":[\"" + id + "\"]}", 0));
        assertEquals(2, JSON.parseArray(call("XCloudAlarmMessageApiHost.queryAlarmMsgList", ids, 0).getData()).size());
        // Filtering by tomorrow's date yields no messages.
        String other = "{\"snList\":[\"" + deviceId + "\"],\"date\":\"" + LocalDate.now().plusDays(1) + "\"}";
        assertEquals("0 []", alarm("queryAlarmMsgList", other, 0));
    }
}
