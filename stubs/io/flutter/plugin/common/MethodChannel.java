// Stand-in for Flutter's embedding: calls from the platform to a Dart method handler.
package io.flutter.plugin.common;

public final class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments) {
        messenger.send(name, StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, arguments)), null);
    }
}
