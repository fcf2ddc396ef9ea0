/*
 * Base for players that share one lifecycle. The constructor gets an SDK handle tied to this
 * object, and create stores the creation message and the view factory and listens to the native
 * view. setEventChannel then opens the event channel, whose name depends on that message. The
 * view's attach, detach and click callbacks become map events on that channel, but only after
 * setEventChannel has run; before that they are dropped.
 */
package com.lib.xcloud_flutter.media;

import android.os.Message;
import android.view.View;

import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.XCloudSDK;
import com.lib.xcloud_flutter.pigeon.MediaPlayerGen;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * A player on its own SDK handle and its own surface view. Its events, and those of its view
 * (attached, detached, click), go to Dart on "xcloud.sdk/media_player" + the player's key.
 */
public abstract class BaseMediaPlayer<T> implements IFunSDKResult, SurfacePlayView.SurfacePlayAttachListener {
    protected final FlutterPlugin.FlutterPluginBinding binding;
    protected final int userHandle;
    protected int playHandle;
    protected T createMessage;
    protected SurfaceViewFactory surfaceViewFactory;
    protected QueuingEventSink eventSink;

    public BaseMediaPlayer(FlutterPlugin.FlutterPluginBinding binding) {
        this.binding = binding;
        // Passes this object, as the IFunSDKResult, to the SDK; the handle stays fixed for the
        // player's whole life.
        this.userHandle = XCloudSDK.GetId(0, this);
    }

    public int create(T message, SurfaceViewFactory surfaceViewFactory) {
        this.createMessage = message;
        this.surfaceViewFactory = surfaceViewFactory;
        // From here on, the native view's attach, detach and click callbacks reach this player.
        surfaceViewFactory.getNativeView().setAttachListener(this);
        return playHandle;
    }

    public abstract int restart(MediaPlayerGen.SurfaceMessage message, String beginTime);

    public abstract int stop(MediaPlayerGen.SurfaceMessage message);

    public abstract void dispose();

    protected abstract String getEventChannelKey(T message);

    public void seekTo(int time) {
    }

    protected void setEventChannel() {
        eventSink = new QueuingEventSink();
        // The key is appended to the prefix with no separator, so a key "_7" gives
        // "xcloud.sdk/media_player_7". createMessage must already be set by create, and calling
        // this again replaces eventSink with a new one.
        new EventChannel(binding.getBinaryMessenger(), "xcloud.sdk/media_player" + getEventChannelKey(createMessage)).setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                eventSink.setDelegate(events);
            }

            @Override
            public void onCancel(Object arguments) {
                eventSink.setDelegate(null);
            }
        });
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Ignores SDK results and answers 0; a subclass must override it to act on them.
        return 0;
    }

    @Override
    public void onViewAttachedToWindow(View view, boolean firstAttach) {
        // A first attach yields {"event": "attached", "firstAttach": true}.
        Map<String, Object> event = viewEvent("attached");
        if (event != null) {
            event.put("firstAttach", firstAttach);
            eventSink.success(event);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        Map<String, Object> event = viewEvent("detached");
        if (event != null) {
            eventSink.success(event);
        }
    }

    @Override
    public void onClick() {
        Map<String, Object> event = viewEvent("click");
        if (event != null) {
            eventSink.success(event);
        }
    }

    private Map<String, Object> viewEvent(String name) {
        if (eventSink == null) {
            return null;
        }
        Map<String, Object> event = new HashMap<>();
        event.put("event", name);
        return event;
    }
}
