// The example: plays the Flutter engine and Dart under Robolectric (the Android host). It attaches
// the plug-in, then reads a file of lines and prints what comes back:
//   call <Api>.<method> <JSON array of args>   (a JSON object stands for the Pigeon data class the method takes)
//   send <Api>.<method> <JSON array of args>   (the same without waiting: the reply shows when it comes)
//   listen <event channel>                     (prints each event)
//   view <viewType> <id> | detach <id> | attach <id> | click <id>   (a platform view in the host's window)
//   wifi <JSON>                                (the phone's Wi-Fi, see Phone.setWifi)
//   camera <JSON>                              (a BLE camera in reach, see Phone.addCamera)
//   idle <ms>                                  (lets the looper run, so late events show)
// Every method call the plug-in makes to Dart is printed as "dart <- channel method arguments". In a line, $last
// stands for the last result a call gave (its data for a reply with code, message and data).
package com.lib.xcloud_flutter.example;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.xcloud_flutter.pigeon.XCloudAPIGen;

import io.flutter.plugin.platform.PlatformView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CallsExample {

    public static void main(String[] args) {
        System.setProperty("calls", args.length > 0 ? args[0] : "example/calls.txt");
        org.junit.runner.Result result = JUnitCore.runClasses(CallsExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Dart dart = new Dart(RuntimeEnvironment.getApplication());
        dart.printer = System.out::println;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout window = new FrameLayout(activity);
        activity.setContentView(window);
        Map<Integer, PlatformView> views = new HashMap<>();
        Map<Integer, View> shown = new HashMap<>();
        List<Object[]> sent = new ArrayList<>();
        String lastValue = "";
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            line = line.replace("$last", lastValue);
            System.out.println("> " + line);
            String[] parts = line.split("\\s+", 3);
            String last = parts[parts.length - 1];
            int id = last.matches("\\d+") ? Integer.parseInt(last) : 0;
            switch (parts[0]) {
                case "call": {
                    List<Object> reply = dart.call(parts[1], args(parts[1], parts.length > 2 ? JSON.parseArray(parts[2]) : new JSONArray()));
                    System.out.println(reply == null ? "(no reply)" : show(reply));
                    Object result = reply == null || reply.isEmpty() ? null : reply.get(0);
                    Object value = result instanceof XCloudAPIGen.OriginResponse ? ((XCloudAPIGen.OriginResponse) result).getData() : result;
                    lastValue = value == null ? lastValue : value.toString();
                    break;
                }
                case "send":
                    sent.add(new Object[]{parts[1], dart.send(parts[1], args(parts[1], JSON.parseArray(parts[2])))});
                    break;
                case "listen":
                    dart.listen(parts[1]);
                    break;
                case "view":
                    views.put(id, dart.engine.createView(parts[1], id));
                    // fall through: the host shows the new view
                case "attach":
                    shown.put(id, views.get(id).getView());
                    window.addView(shown.get(id));
                    break;
                case "detach":
                    window.removeView(shown.remove(id));
                    break;
                case "click":
                    views.get(id).getView().performClick();
                    break;
                case "wifi":
                    Phone.setWifi(RuntimeEnvironment.getApplication(), JSON.parseObject(line.substring(5)));
                    break;
                case "camera":
                    Phone.addCamera(JSON.parseObject(line.substring(7)));
                    break;
                case "idle":
                    dart.idle(Long.parseLong(parts[1]));
                    break;
                default:
                    System.out.println("unknown line");
            }
            dart.idleUntil(() -> true);
            sent.removeIf(call -> {
                Object reply = ((Object[]) call[1])[0];
                if (reply != null) {
                    System.out.println(call[0] + " " + show((List<?>) reply));
                }
                return reply != null;
            });
        }
    }

    static String show(List<?> reply) {
        return reply.size() == 1 ? "< " + JSON.toJSONString(reply.get(0)) : "< error " + reply;
    }

    /** The JSON args as Dart would send them: whole numbers as ints, objects as the method's Pigeon data class. */
    static Object[] args(String name, JSONArray json) throws Exception {
        String methodName = name.substring(name.indexOf('.') + 1);
        Method method = null;
        for (Method candidate : Dart.api(name).getMethods()) {
            if (candidate.getName().equals(methodName)) {
                method = candidate;
            }
        }
        Object[] args = new Object[json.size()];
        for (int i = 0; i < args.length; i++) {
            Object value = json.get(i);
            if (value instanceof JSONObject) {
                Object builder = Class.forName(method.getParameterTypes()[i].getName() + "$Builder").getConstructor().newInstance();
                for (Map.Entry<String, Object> field : ((JSONObject) value).entrySet()) {
                    Object fieldValue = field.getValue() instanceof Number ? (Object) ((Number) field.getValue()).longValue()
                            : field.getValue() instanceof JSON ? JSON.toJSONString(field.getValue()) : field.getValue();
                    String setter = "set" + Character.toUpperCase(field.getKey().charAt(0)) + field.getKey().substring(1);
                    builder.getClass().getMethod(setter, fieldValue.getClass()).invoke(builder, fieldValue);
                }
                value = builder.getClass().getMethod("build").invoke(builder);
            }
            args[i] = value instanceof BigDecimal ? ((BigDecimal) value).doubleValue() : value;
        }
        return args;
    }
}
