/*
 * Base class for API hosts that receive native SDK callbacks. Subclasses keep pending results in
 * `responseMap` under a key built by `getKey`. `OnFunSDKResult` then hands the matching result to
 * `onSuccess` once.
 */
package com.lib.xcloud_flutter.api;

import android.os.Message;

import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.XCloudSDK;

import io.flutter.Log;

import java.util.HashMap;
import java.util.Map;

public abstract class XCloudAPI<T> implements IFunSDKResult {

    private static final String TAG = XCloudAPI.class.getSimpleName();

    final protected int userHandle;

    protected final Map<Integer, T> responseMap = new HashMap<>();

    public XCloudAPI() {
        // Registers this instance as the SDK callback receiver and keeps the returned handle for
        // subclasses.
        userHandle = XCloudSDK.GetId(0, this);
    }

    abstract int getKey(Message msg, MsgContent msgContent);

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        Log.e(TAG, "message.what:" + msg.what + " message.param1 " + msg.arg1);

        int key = getKey(msg, msgContent);
        if (responseMap.containsKey(key)) {
            // Removing the entry means each pending result is completed at most once. A stored
            // null is removed but never dispatched.
            T messageResult = responseMap.remove(key);
            if (messageResult != null) {
                onSuccess(messageResult, msg, msgContent);
            }
        }
        return 0;
    }


    abstract void onSuccess(T messageResult, Message msg, MsgContent msgContent);
}
