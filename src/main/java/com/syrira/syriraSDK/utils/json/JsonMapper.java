/*
 * Each mapping runs concrete, then newInstance, then fill. fill passes every field through
 * convert, which recurses into nested objects, lists and maps by the field's declared generic
 * type. Failures become MappingException, carrying the field name.
 */
package com.syrira.syriraSDK.utils.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps JSON objects onto model classes by reflection: every non-static, non-transient field of the
 * class and its superclasses takes the JSON value under its own name. An absent or null key keeps
 * the field's default, and a List field left null becomes an empty list. An abstract field type
 * picks its concrete class through its static typeOf(JSONObject).
 */
public final class JsonMapper {

    private JsonMapper() {
    }

    /** Returns null for a null json. */
    public static <T> T fromJson(Class<T> type, JSONObject json) throws MappingException {
        if (json == null) return null;
        return fill(newInstance(concrete(type, json)), json);
    }

    /** Fills an existing object from JSON text; mapping problems surface as JSONException. */
    public static <T> T fromJson(T target, String json) throws JSONException {
        try {
            return fill(target, new JSONObject(json));
        } catch (MappingException e) {
            // Only the message carries over; the MappingException's cause is dropped.
            throw new JSONException(e.getMessage());
        }
    }

    private static <T> T fill(T target, JSONObject json) throws MappingException {
        // The subclass's fields are filled first, then each superclass's, so a field that shadows
        // a parent field of the same name reads the same key twice.
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) continue;
                field.setAccessible(true);
                try {
                    Object value = json.opt(field.getName());
                    if (value != null && value != JSONObject.NULL) {
                        field.set(target, convert(value, field.getGenericType(), field.getName()));
                    }
                    // This check runs for absent keys too, so a List or ArrayList field is never
                    // left null; a field declared as LinkedList is not defaulted, because an
                    // ArrayList cannot be assigned to it.
                    if (field.get(target) == null && List.class.isAssignableFrom(field.getType())
                            && field.getType().isAssignableFrom(ArrayList.class)) {
                        field.set(target, new ArrayList<>());
                    }
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new MappingException("Cannot set " + c.getName() + "." + field.getName(), e);
                }
            }
        }
        return target;
    }

    private static Object convert(Object value, Type type, String name) throws MappingException {
        if (value == null || value == JSONObject.NULL) return null;
        // A wildcard such as ? extends Item maps as its first upper bound, here Item.
        if (type instanceof WildcardType) type = ((WildcardType) type).getUpperBounds()[0];
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            Class<?> raw = (Class<?>) p.getRawType();
            Type[] args = p.getActualTypeArguments();
            // List, Collection and ArrayList declarations take this branch and get an ArrayList,
            // with each element converted by the type argument.
            if (raw.isAssignableFrom(ArrayList.class)) {
                JSONArray array = expect(value, JSONArray.class, name);
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(convert(array.opt(i), args[0], name));
                }
                return list;
            }
            // Map-like declarations need a JSON object; keys stay strings, and each value converts
            // by the second type argument.
            if (raw.isAssignableFrom(LinkedHashMap.class)) {
                JSONObject object = expect(value, JSONObject.class, name);
                Map<String, Object> map = new LinkedHashMap<>();
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, convert(object.opt(key), args[1], name));
                }
                return map;
            }
            // Any other generic type maps as its raw class, so its type arguments are ignored.
            type = raw;
        }
        if (!(type instanceof Class)) throw new MappingException("Unsupported type of " + name + ": " + type);
        Class<?> c = (Class<?>) type;
        try {
            // Any JSON value can fill a String: the number 5 becomes "5", and an object becomes
            // its JSON text.
            if (c == String.class) return value instanceof String ? value : value.toString();
            // Numeric strings pass through Double, so "12.7" fills an int field with 12, while
            // "abc" raises NumberFormatException, which the catch below reports.
            if (c == int.class || c == Integer.class) return number(value).intValue();
            if (c == long.class || c == Long.class) return number(value).longValue();
            if (c == float.class || c == Float.class) return number(value).floatValue();
            if (c == double.class || c == Double.class) return number(value).doubleValue();
            if (c == boolean.class || c == Boolean.class) {
                if (value instanceof Boolean) return value;
                // Only Boolean values and the strings "true" or "false", in any case, are
                // accepted; 1 or "yes" fail.
                if ("true".equalsIgnoreCase(value.toString()) || "false".equalsIgnoreCase(value.toString())) {
                    return Boolean.parseBoolean(value.toString());
                }
                throw new MappingException(name + ": not a boolean: " + value);
            }
        } catch (NumberFormatException e) {
            throw new MappingException(name + ": not a number: " + value, e);
        }
        // A value already of the target class, such as a JSONObject for a JSONObject field, is
        // stored as it is.
        if (c.isInstance(value)) return value;
        // Anything else must be a JSON object; it becomes a new instance, filled recursively.
        JSONObject object = expect(value, JSONObject.class, name);
        return fill(newInstance(concrete(c, object)), object);
    }

    private static Number number(Object value) {
        if (value instanceof Number) return (Number) value;
        return Double.valueOf(value.toString());
    }

    private static <V> V expect(Object value, Class<V> type, String name) throws MappingException {
        if (!type.isInstance(value)) {
            throw new MappingException(name + ": expected " + type.getSimpleName() + " but got " + value);
        }
        return type.cast(value);
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<? extends T> concrete(Class<T> type, JSONObject json) throws MappingException {
        // Interfaces count as abstract too, so they also need typeOf. Primitive classes also
        // report the abstract modifier, which is why isPrimitive is tested.
        if (!Modifier.isAbstract(type.getModifiers()) || type.isPrimitive()) return type;
        try {
            // getDeclaredMethod looks only at this type, not at its supertypes. invoke with a null
            // receiver needs the method to be static, and it must return the concrete class to
            // build.
            Method typeOf = type.getDeclaredMethod("typeOf", JSONObject.class);
            typeOf.setAccessible(true);
            return (Class<? extends T>) typeOf.invoke(null, json);
        } catch (ReflectiveOperationException e) {
            throw new MappingException("No static typeOf(JSONObject) on abstract " + type.getName(), e);
        }
    }

    private static <T> T newInstance(Class<T> type) throws MappingException {
        try {
            // Needs a no-argument constructor; setAccessible lets a private one be used.
            Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new MappingException("Cannot create " + type.getName(), e);
        }
    }
}
