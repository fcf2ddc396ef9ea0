// Stand-in for the camera vendor's SDK (com.video.opengl): the view a player draws into. The
// stand-in decodes no video, so this is a plain view.
package com.video.opengl;

import android.content.Context;
import android.view.View;

public class GLSurfaceView20 extends View {

    public GLSurfaceView20(Context context) {
        super(context);
    }

    /**
     * Releases what the view holds: it draws nothing, so that is only the click listener its owner
     * set, which would otherwise keep the owner alive.
     */
    public void cleanUp() {
        setOnClickListener(null);
        setClickable(false);
    }
}
