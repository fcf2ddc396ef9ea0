/*
 * Keeps one process-wide instance that holds the application Context and four app values. init
 * must run before getContext returns anything but null, and the alarm API reads that context when
 * it is built. initAppInfo fills the four values from JSON, while the setters change one value at
 * a time.
 */
package com.lib.xcloud_flutter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.flutter.Log;

public class XCloudFlutterSDK {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and every caller gets
     * this same object.
     */
    private static final XCloudFlutterSDK instance = new XCloudFlutterSDK();
    private Context context;

    private String uuid;
    private String appKey;
    private String appSecret;
    private int moveCard;

    public static XCloudFlutterSDK getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context, which lives as long as the process, so the singleton does
        // not hold on to a caller such as an Activity.
        this.context = context.getApplicationContext();
        // Flutter's log level VERBOSE lets messages of every level through.
        Log.setLogLevel(Log.VERBOSE);
    }

    public Context getContext() {
        return context;
    }

    /**
     * data must parse to a JSON object; each call overwrites all four fields, even where a key is
     * absent.
     */
    public void initAppInfo(String data) {
        // Expects a JSON object with PlatUUID, PlatAppKey, PlatAppSecret and PlatMovedCard. A
        // missing string key leaves that field null, a missing PlatMovedCard 0.
        JSONObject jsonObject = JSON.parseObject(data);
        uuid = jsonObject.getString("PlatUUID");
        appKey = jsonObject.getString("PlatAppKey");
        appSecret = jsonObject.getString("PlatAppSecret");
        moveCard = jsonObject.getIntValue("PlatMovedCard");
    }

    public String getUuid() {
        return uuid;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public int getMoveCard() {
        return moveCard;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    /**
     * Any setter's value is replaced by the next initAppInfo call.
     */
    public void setMoveCard(int moveCard) {
        this.moveCard = moveCard;
    }
}
