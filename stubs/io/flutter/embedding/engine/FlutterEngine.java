// Stand-in for Flutter's engine: it joins two messengers, the platform's (handed to plug-ins) and
// Dart's (used by whoever plays Dart), and keeps the platform view factories. A message that Dart
// has no handler for goes to dartFallback (channel, bytes), so a host can see every call the platform makes.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public class FlutterEngine {
    public final Messenger platform = new Messenger();
    public final Messenger dart = new Messenger();
    public final Map<String, PlatformViewFactory> viewFactories = new HashMap<>();
    public BiConsumer<String, ByteBuffer> dartFallback;
    private final FlutterPlugin.FlutterPluginBinding binding;
    private FlutterPlugin plugin;

    public FlutterEngine(Context context) {
        platform.peer = dart;
        dart.peer = platform;
        binding = new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), platform,
                (viewType, factory) -> viewFactories.putIfAbsent(viewType, factory) == null);
    }

    public void attach(FlutterPlugin plugin) {
        this.plugin = plugin;
        plugin.onAttachedToEngine(binding);
    }

    public void detach() {
        plugin.onDetachedFromEngine(binding);
        plugin = null;
    }

    /** Creates the platform view of a registered view type, as Flutter does when Dart shows one. */
    public PlatformView createView(String viewType, int viewId) {
        return viewFactories.get(viewType).create(binding.getApplicationContext(), viewId, null);
    }

    public final class Messenger implements BinaryMessenger {
        private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
        private Messenger peer;

        @Override
        public void send(String channel, ByteBuffer message, BinaryReply callback) {
            BinaryMessageHandler handler = peer.handlers.get(channel);
            BinaryReply reply = callback == null ? bytes -> { } : callback;
            if (handler != null) {
                handler.onMessage(message, reply);
            } else {
                if (peer == dart && dartFallback != null) {
                    dartFallback.accept(channel, message);
                }
                reply.reply(null);
            }
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }
    }
}
