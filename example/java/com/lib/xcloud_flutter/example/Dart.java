// Plays Dart for the example and the tests: attaches the plug-in to the stand-in engine, calls its
// Pigeon channels with the API's codec, listens to event channels and keeps every method call the
// plug-in makes to Dart. The main looper is idled until an answer comes, with a time limit.
package com.lib.xcloud_flutter.example;

import android.content.Context;
import android.os.Looper;

import com.lib.xcloud_flutter.XCloudFlutterPlugin;
import com.lib.xcloud_flutter.pigeon.MediaPlayerGen;
import com.lib.xcloud_flutter.pigeon.WifiAPIGen;
import com.lib.xcloud_flutter.pigeon.XCloudAPIGen;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

public class Dart {
    public final FlutterEngine engine;
    public final List<MethodCall> calls = Collections.synchronizedList(new ArrayList<>());
    public Consumer<String> printer = line -> { };
    public long timeoutMillis = 3000;

    /** The app is installed on the phone first (Phone.install), then the engine attaches the plug-in. */
    public Dart(Context context) throws Exception {
        Phone.install(context);
        engine = new FlutterEngine(context);
        engine.dartFallback = (channel, bytes) -> {
            MethodCall call = StandardMethodCodec.INSTANCE.decodeMethodCall(bytes);
            calls.add(call);
            printer.accept("dart <- " + channel + " " + call.method + " " + call.arguments);
        };
        engine.attach(new XCloudFlutterPlugin());
    }

    /** The API interface that a channel name "Api.method" names, in one of the generated files. */
    public static Class<?> api(String name) {
        String api = name.substring(0, name.indexOf('.'));
        for (Class<?> file : new Class<?>[]{XCloudAPIGen.class, WifiAPIGen.class, MediaPlayerGen.class}) {
            for (Class<?> type : file.getDeclaredClasses()) {
                if (type.getSimpleName().equals(api)) {
                    return type;
                }
            }
        }
        throw new IllegalArgumentException("no API " + api);
    }

    /** Calls "Api.method" with the args and answers Pigeon's reply: [result], [code, message, details], or null if none came in time. */
    @SuppressWarnings("unchecked")
    public List<Object> call(String name, Object... args) throws Exception {
        Object[] reply = send(name, args);
        idleUntil(() -> reply[0] != null);
        return (List<Object>) reply[0];
    }

    /** Sends "Api.method" with the args without waiting; the reply, once it comes, is the array's element. */
    @SuppressWarnings("unchecked")
    public Object[] send(String name, Object... args) throws Exception {
        MessageCodec<Object> codec = (MessageCodec<Object>) api(name).getMethod("getCodec").invoke(null);
        Object[] reply = new Object[1];
        new BasicMessageChannel<>(engine.dart, "dev.flutter.pigeon." + name, codec)
                .send(args.length == 0 ? null : new ArrayList<>(Arrays.asList(args)), answer -> reply[0] = answer == null ? List.of() : answer);
        return reply;
    }

    /** The result of a call that must succeed. */
    @SuppressWarnings("unchecked")
    public <T> T result(String name, Object... args) throws Exception {
        List<Object> reply = call(name, args);
        if (reply == null || reply.size() != 1) {
            throw new AssertionError(name + " answered " + reply);
        }
        return (T) reply.get(0);
    }

    /** Subscribes like Dart's receiveBroadcastStream; the list fills with the events ("end" closes it). */
    public List<Object> listen(String channel) {
        List<Object> events = Collections.synchronizedList(new ArrayList<>());
        StandardMethodCodec codec = StandardMethodCodec.INSTANCE;
        engine.dart.setMessageHandler(channel, (bytes, reply) -> {
            Object event = bytes == null ? "end" : codec.decodeEnvelope(bytes);
            events.add(event);
            printer.accept("event " + channel + " " + event);
            reply.reply(null);
        });
        engine.dart.send(channel, codec.encodeMethodCall(new MethodCall("listen", null)), null);
        return events;
    }

    /** Lets the main looper run for the time given (in real time, its clock going faster), so that late messages come. */
    public void idle(long millis) throws InterruptedException {
        long timeout = timeoutMillis;
        timeoutMillis = millis;
        idleUntil(() -> false);
        timeoutMillis = timeout;
    }

    /** Runs the main looper, its clock 20 ms on each turn, until the condition holds or the time is up; answers the condition. */
    public boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(5);
        } while (System.currentTimeMillis() < end);
        return false;
    }
}
