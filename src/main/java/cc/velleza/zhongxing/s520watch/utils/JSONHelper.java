package cc.velleza.zhongxing.s520watch.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Conversion between the platform's JSON and the entity beans. The platform writes dates the
 * ASP.NET way, "/Date(ms)/" (milliseconds since 1970 UTC, maybe followed by a zone offset such as
 * +0800 that does not change the instant); beans are read and written in that form.
 */
public class JSONHelper {

    private static final Pattern ASP_NET_DATE = Pattern.compile("^/Date\\((-?\\d+)(?:[+-]\\d{4})?\\)/$");

    /** Reads and writes beans in the platform's form, dates included. */
    public static final Gson GSON = new GsonBuilder()
            .disableHtmlEscaping()
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, context) -> {
                try {
                    return new Date(Long.parseLong(dateMillis(json.getAsString())));
                } catch (RuntimeException e) {
                    return null;
                }
            })
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (date, type, context) ->
                    new JsonPrimitive("/Date(" + date.getTime() + ")/"))
            .create();

    /** The milliseconds of a "/Date(ms)/" text; any other text is given back unchanged. */
    static String dateMillis(String date) {
        if (date == null) return null;
        Matcher m = ASP_NET_DATE.matcher(date.trim());
        return m.matches() ? m.group(1) : date;
    }

    /** Types read from a JSON scalar rather than an object: primitives, boxes, text. */
    public static boolean isSingle(Class<?> clazz) {
        return clazz.isPrimitive() || Number.class.isAssignableFrom(clazz) || clazz == String.class
                || clazz == Boolean.class || clazz == Character.class || CharSequence.class.isAssignableFrom(clazz);
    }

    /** The values as a JSON array, e.g. [1,2,3]. */
    public static String arrayToString(Object[] array) {
        return GSON.toJson(array);
    }

    /**
     * The elements of a primitive array (byte[], int[], ...) boxed into an Object[]. With unsigned
     * set, bytes become 0..255, as .NET bytes are.
     */
    public static Object[] primitiveTypeArrayToPackagedArray(Object primitiveArray, Class<?> elementType, boolean unsigned) {
        int length = Array.getLength(primitiveArray);
        Object[] result = new Object[length];
        for (int i = 0; i < length; i++) {
            Object value = Array.get(primitiveArray, i);
            if (unsigned && value instanceof Byte) {
                value = ((Byte) value) & 0xFF;
            }
            result[i] = value;
        }
        return result;
    }

    /** The JSON of a bean, with its nested beans, lists and arrays. */
    public static String toComplexJSON(Object object) {
        return GSON.toJson(object);
    }

    /** The elements of the JSON array as an array of the given class. */
    @SuppressWarnings("unchecked")
    public static <T> T[] parseArray(JSONArray array, Class<T> clazz) {
        T[] result = (T[]) Array.newInstance(clazz, array.length());
        for (int i = 0; i < array.length(); i++) {
            Object item = array.opt(i);
            if (item == null || item == JSONObject.NULL) continue;
            result[i] = GSON.fromJson(item instanceof String ? JSONObject.quote((String) item) : item.toString(), clazz);
        }
        return result;
    }

    /** The elements of the JSON array in a new collection of the given class. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> Collection<T> parseCollection(JSONArray array, Class<? extends Collection> collectionClass, Class<T> clazz) {
        try {
            Collection<T> collection = collectionClass.newInstance();
            for (T item : parseArray(array, clazz)) {
                collection.add(item);
            }
            return collection;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException("cannot create " + collectionClass, e);
        }
    }
}
