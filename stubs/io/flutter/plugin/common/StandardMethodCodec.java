// Stand-in for Flutter's embedding: method calls and result envelopes in the standard message codec.
package io.flutter.plugin.common;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class StandardMethodCodec {
    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec();
    /**
     * Fixed here; Flutter's class takes the message codec as a constructor argument.
     */
    private final StandardMessageCodec messageCodec = StandardMessageCodec.INSTANCE;

    public ByteBuffer encodeMethodCall(MethodCall call) {
        return encode(null, call.method, call.arguments);
    }

    public MethodCall decodeMethodCall(ByteBuffer bytes) {
        bytes.order(ByteOrder.nativeOrder());
        Object method = messageCodec.readValue(bytes);
        Object arguments = messageCodec.readValue(bytes);
        if (method instanceof String && !bytes.hasRemaining()) {
            return new MethodCall((String) method, arguments);
        }
        throw new IllegalArgumentException("Method call corrupted");
    }

    public ByteBuffer encodeSuccessEnvelope(Object result) {
        return encode(0, result);
    }

    public ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails) {
        return encode(1, errorCode, errorMessage, errorDetails);
    }

    /** Reads an envelope as Dart does: the value of a success, or an exception for an error. */
    public Object decodeEnvelope(ByteBuffer envelope) {
        envelope.order(ByteOrder.nativeOrder());
        byte flag = envelope.get();
        Object value = messageCodec.readValue(envelope);
        if (flag == 0 && !envelope.hasRemaining()) {
            return value;
        }
        if (flag == 1) {
            // Flutter throws FlutterException, after checking the code is a String and nothing
            // remains; this stub checks neither and throws IllegalStateException.
            throw new IllegalStateException(value + ": " + messageCodec.readValue(envelope) + " " + messageCodec.readValue(envelope));
        }
        throw new IllegalArgumentException("Envelope corrupted");
    }

    private ByteBuffer encode(Integer flag, Object... values) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (flag != null) {
            stream.write(flag);
        }
        for (Object value : values) {
            messageCodec.writeValue(stream, value);
        }
        return StandardMessageCodec.toBuffer(stream);
    }
}
