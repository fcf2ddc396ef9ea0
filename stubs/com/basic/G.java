// Stand-in for the camera vendor's SDK (com.basic): helpers between Java strings and objects and the
// bytes of the SDK's C structs.
package com.basic;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A struct is a class whose public fields are named st_NN_xxx. Its bytes are those fields one after
 * another in the numeric order of NN, packed (no padding): an int is 4 bytes little-endian, a
 * byte[] as many bytes as the array the field starts with, a nested struct its own bytes, and an
 * array of structs the bytes of each element in turn.
 */
public class G {

    private static final Pattern STRUCT_FIELD = Pattern.compile("^st_(\\d+)_");

    /**
     * The UTF-8 text up to the first 0 byte; "" for null.
     */
    public static String ToString(byte[] data) {
        if (data == null) {
            return "";
        }
        int end = 0;
        while (end < data.length && data[end] != 0) {
            end++;
        }
        return new String(data, 0, end, StandardCharsets.UTF_8);
    }

    /**
     * Writes the UTF-8 bytes of value into the fixed-length field, cut at its length, the rest
     * zero; null writes zeros.
     */
    public static void SetValue(byte[] field, String value) {
        SetValue(field, value == null ? null : value.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Copies value into the fixed-length field, cut at its length, the rest zero.
     */
    public static void SetValue(byte[] field, byte[] value) {
        if (field == null) {
            return;
        }
        Arrays.fill(field, (byte) 0);
        if (value != null) {
            System.arraycopy(value, 0, field, 0, Math.min(field.length, value.length));
        }
    }

    /**
     * Fills obj (a struct, or an Object[] of structs filled one after another) from data. Fields
     * the data does not reach keep their values. Returns the number of bytes read, -1 for null.
     */
    public static int BytesToObj(Object obj, byte[] data) {
        if (obj == null || data == null) {
            return -1;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        read(obj, buffer);
        return buffer.position();
    }

    /**
     * The bytes of obj (a struct or an Object[] of structs) in the layout BytesToObj reads.
     */
    public static byte[] ObjToBytes(Object obj) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(obj, out);
        return out.toByteArray();
    }

    private static List<Field> structFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && STRUCT_FIELD.matcher(field.getName()).find()) {
                fields.add(field);
            }
        }
        fields.sort(Comparator.comparingInt(G::fieldNumber));
        return fields;
    }

    private static int fieldNumber(Field field) {
        Matcher matcher = STRUCT_FIELD.matcher(field.getName());
        matcher.find();
        return Integer.parseInt(matcher.group(1));
    }

    private static Object newStruct(Class<?> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + type.getName(), e);
        }
    }

    /**
     * The element at index, created first when it is null.
     */
    private static Object element(Object array, int index) {
        Object element = Array.get(array, index);
        if (element == null) {
            element = newStruct(array.getClass().getComponentType());
            Array.set(array, index, element);
        }
        return element;
    }

    /**
     * The value of a struct field, a nested struct created first when it is null.
     */
    private static Object value(Object obj, Field field) throws IllegalAccessException {
        Object value = field.get(obj);
        if (value == null && !field.getType().isArray() && !field.getType().isPrimitive()) {
            value = newStruct(field.getType());
            field.set(obj, value);
        }
        return value;
    }

    private static void read(Object obj, ByteBuffer buffer) {
        if (obj.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(obj); i++) {
                read(element(obj, i), buffer);
            }
            return;
        }
        try {
            for (Field field : structFields(obj.getClass())) {
                Class<?> type = field.getType();
                if (type == int.class) {
                    if (buffer.remaining() < 4) {
                        return;
                    }
                    field.setInt(obj, buffer.getInt());
                } else if (type == byte[].class) {
                    byte[] bytes = (byte[]) field.get(obj);
                    if (bytes != null) {
                        buffer.get(bytes, 0, Math.min(bytes.length, buffer.remaining()));
                    }
                } else if (!type.isPrimitive()) {
                    Object value = value(obj, field);
                    if (value != null) {
                        read(value, buffer);
                    }
                } else {
                    throw new IllegalArgumentException("unsupported field " + field);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void write(Object obj, ByteArrayOutputStream out) {
        if (obj.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(obj); i++) {
                write(element(obj, i), out);
            }
            return;
        }
        try {
            for (Field field : structFields(obj.getClass())) {
                Class<?> type = field.getType();
                if (type == int.class) {
                    out.writeBytes(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(field.getInt(obj)).array());
                } else if (type == byte[].class) {
                    byte[] bytes = (byte[]) field.get(obj);
                    if (bytes != null) {
                        out.writeBytes(bytes);
                    }
                } else if (!type.isPrimitive()) {
                    Object value = value(obj, field);
                    if (value != null) {
                        write(value, out);
                    }
                } else {
                    throw new IllegalArgumentException("unsupported field " + field);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
