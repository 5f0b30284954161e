package com.vallalor.contentexploration.client.data;

import com.vallalor.voltron.types.ISearchableContent;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

/**
 * The indexed fields of content: the values of the getters of its content type interfaces, each
 * named by its getter without the "get", in lower camel case ({@code getModifiedTime} is
 * "modifiedTime"), except the content type, which is the field "type".
 */
public final class ContentFields {

    public static final String TYPE_FIELD = "type";
    private static final String CONTENT_TYPE_GETTER = "getContentType";

    private ContentFields() {
    }

    /** The field of the getter, or null if the method is no getter of a field. */
    public static String fieldOf(Method method) {
        final String name = method.getName();
        if (method.getParameterCount() != 0 || Modifier.isStatic(method.getModifiers())
                || !name.startsWith("get") || name.length() == 3 || "getClass".equals(name)) {
            return null;
        }
        if (CONTENT_TYPE_GETTER.equals(name)) {
            return TYPE_FIELD;
        }
        return Character.toLowerCase(name.charAt(3)) + name.substring(4);
    }

    public static final String SYNC_TOKEN_FIELD = "syncToken";

    /** The fields of the content, by name, in name order; getters of no content interface are left out. */
    public static Map<String, Object> of(ISearchableContent content) {
        return of(content, true);
    }

    /** The fields of the content, with or without its sync token (which may be made of the others). */
    public static Map<String, Object> of(ISearchableContent content, boolean withSyncToken) {
        final Map<String, Object> fields = new TreeMap<>();
        if (!withSyncToken) {
            fields.put(SYNC_TOKEN_FIELD, null);
        }
        for (Class<?> type : content.getClass().getInterfaces()) {
            addFields(type, content, fields);
        }
        if (!withSyncToken) {
            fields.remove(SYNC_TOKEN_FIELD);
        }
        return fields;
    }

    private static void addFields(Class<?> type, Object content, Map<String, Object> fields) {
        if (!ISearchableContent.class.isAssignableFrom(type)
                && !type.getPackage().getName().startsWith(ISearchableContent.class.getPackage().getName())) {
            return;
        }
        for (Method method : type.getMethods()) {
            final String field = fieldOf(method);
            if (field != null && !fields.containsKey(field)) {
                try {
                    fields.put(field, method.invoke(content));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot read " + field + " of " + content.getClass().getName(), e);
                }
            }
        }
    }
}
