package com.lib.xcloud_flutter.media;

import android.content.Context;

import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

/**
 * The platform view factory of one player: its SurfacePlayView is made with the factory, so the
 * player can draw on it before Flutter shows it.
 */
public class SurfaceViewFactory extends PlatformViewFactory {
    private final SurfacePlayView nativeView;

    public SurfaceViewFactory(Context context) {
        super(StandardMessageCodec.INSTANCE);
        nativeView = new SurfacePlayView(context);
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        return nativeView;
    }

    public SurfacePlayView getNativeView() {
        return nativeView;
    }
}
