// Stand-in for the camera vendor's SDK (com.lib): the callback that receives the SDK's replies.
package com.lib;

import android.os.Message;

/**
 * Registered with XCloudSDK.GetId; every reply to a call made with that handle arrives here on the
 * main looper.
 */
public interface IFunSDKResult {
    int OnFunSDKResult(Message msg, MsgContent ex);
}
