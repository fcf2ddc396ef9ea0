// Stand-in for Flutter's embedding: a native view that Flutter shows inside its own.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
