/*
 * Wraps a GLSurfaceView20 as a Flutter platform view and ties its life to window attachment. When
 * the view detaches from the window, it is cleaned up and dropped, and the next getView call
 * builds a new one with the same attach and click listeners. An optional SurfacePlayAttachListener
 * receives attach, detach and click callbacks, plus a flag that tells whether an attach is the
 * first one for this wrapper.
 */
package com.lib.xcloud_flutter.media;

import android.content.Context;
import android.view.View;

import com.video.opengl.GLSurfaceView20;

import io.flutter.Log;
import io.flutter.plugin.platform.PlatformView;

public class SurfacePlayView implements PlatformView {

    private static final String TAG = "SurfacePlayView";
    private final Context context;
    /**
     * Starts true so getView returns the view built by the constructor; it turns false only on
     * detach, which is the only case where getView may rebuild.
     */
    private boolean attachToWindow = true;
    /**
     * Kept on the wrapper rather than the view, so only the first attach of this wrapper is
     * reported as first, even after rebuilds.
     */
    private boolean firstAttach = true;
    private SurfacePlayAttachListener attachListener;
    private GLSurfaceView20 view;

    SurfacePlayView(Context viewContext) {
        context = viewContext;
        view = new GLSurfaceView20(context);
        addOnAttachStateChangeListener();
        addOnClickListener();
    }

    @Override
    public View getView() {
        // Rebuilding needs both a recorded detach and a null view, and the detach listener sets
        // both together.
        if (!attachToWindow) {
            if (view == null) {
                view = new GLSurfaceView20(context);
                Log.e("SurfaceViewFactory", "重新初始化化 SurfaceView20");
                addOnAttachStateChangeListener();
                addOnClickListener();
            }
        }
        return view;
    }

    @Override
    public void dispose() {
        if (view != null) {
            Log.e("SurfaceViewFactory", "dispose PlatformView hashCode: " + view.hashCode());
            view.cleanUp();
        }
        view = null;
    }


    private void addOnAttachStateChangeListener() {
        // detach 时释放 view，下次 getView() 时重新创建
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                attachToWindow = true;
                Log.e("SurfaceViewFactory", "重新 attach " + firstAttach);
                if (attachListener != null) {
                    attachListener.onViewAttachedToWindow(view, firstAttach);
                }
                firstAttach = false;
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                attachToWindow = false;
                Log.e("SurfaceViewFactory", "view detach 了 ");
                if (attachListener != null) {
                    // The listener gets null because the view is about to be cleaned up and
                    // released.
                    attachListener.onViewDetachedFromWindow(null);
                }
                if (view != null) {
                    view.cleanUp();
                }
                view = null;
            }
        });
    }

    private void addOnClickListener() {
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (attachListener != null) {
                        attachListener.onClick();
                    }
                }
            });
        }
    }


    /**
     * The listener is read at each event, so one set before the first attach receives firstAttach
     * true, and it can be replaced at any time.
     */
    public void setAttachListener(SurfacePlayAttachListener listener) {
        this.attachListener = listener;
    }


    public interface SurfacePlayAttachListener {
        void onViewAttachedToWindow(View view, boolean firstAttach);

        void onViewDetachedFromWindow(View view);

        void onClick();
    }
}
