// Stand-in for Flutter's embedding: a stream of events to Dart, opened by Dart's "listen" and closed by "cancel".
package io.flutter.plugin.common;

public final class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        StandardMethodCodec codec = StandardMethodCodec.INSTANCE;
        // Any method but listen is taken as cancel, and each request gets a success reply; Flutter
        // replies null to unknown methods and an error to a cancel without a listen.
        messenger.setMessageHandler(name, handler == null ? null : (bytes, reply) -> {
            MethodCall call = codec.decodeMethodCall(bytes);
            if ("listen".equals(call.method)) {
                handler.onListen(call.arguments, new EventSink() {
                    public void success(Object event) {
                        messenger.send(name, codec.encodeSuccessEnvelope(event), null);
                    }

                    public void error(String code, String message, Object details) {
                        messenger.send(name, codec.encodeErrorEnvelope(code, message, details), null);
                    }

                    public void endOfStream() {
                        messenger.send(name, null, null);
                    }
                });
            } else {
                handler.onCancel(call.arguments);
            }
            reply.reply(codec.encodeSuccessEnvelope(null));
        });
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }
}
