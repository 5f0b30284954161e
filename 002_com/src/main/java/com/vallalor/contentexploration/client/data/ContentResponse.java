/*
 * Holds one content item the content exploration service returned, read from JSON through the
 * annotated constructor, and on request turns its field map into a typed object. populateContent
 * finds the item's content type in the given registration by the "type" field and builds a dynamic
 * proxy of that type's interface. The proxy's handler maps each getter to a field name with
 * ContentFields.fieldOf and converts the raw map value to the getter's declared return type. The
 * handler reads m_fields on every call, so the proxy and getFields share one map.
 */
package com.vallalor.contentexploration.client.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.voltron.types.ISearchableContent;
import com.vallalor.voltron.types.registration.ContentType;
import com.vallalor.voltron.types.registration.IContentRegistration;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A content item as the content exploration service returns it: its URI, its fields and, for a
 * collapsed browse, how many results were collapsed into it. {@link #populateContent} makes of the
 * fields the content, as its content type interface.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContentResponse {

    private final String m_uri;
    private final Map<String, Object> m_fields;
    private final Long m_collapseCount;
    private ISearchableContent m_content;

    @JsonCreator
    public ContentResponse(@JsonProperty("uri") String uri,
                           @JsonProperty("fields") Map<String, Object> fields,
                           @JsonProperty("collapseCount") Long collapseCount) {
        m_uri = uri;
        // An absent "fields" member becomes an empty map, so the lookups below need no null check.
        m_fields = fields == null ? Collections.emptyMap() : fields;
        m_collapseCount = collapseCount;
    }

    @JsonProperty("uri")
    public String getUri() {
        return m_uri;
    }

    @JsonProperty("fields")
    public Map<String, Object> getFields() {
        return m_fields;
    }

    @JsonProperty("collapseCount")
    public Long getCollapseCount() {
        return m_collapseCount;
    }

    /** The content, once {@link #populateContent} made it; else null. */
    @JsonIgnore
    public ISearchableContent getContent() {
        return m_content;
    }

    /**
     * Makes the content of the fields, as the interface of its content type (the field "type").
     *
     * @return this
     * @throws IllegalStateException if the type is not registered
     */
    public ContentResponse populateContent(IContentRegistration registration) {
        final Object typeName = m_fields.get(ContentFields.TYPE_FIELD);
        // A type value that is not a String is matched by its toString text.
        final ContentType type = registration.findType(typeName == null ? null : typeName.toString());
        if (type == null) {
            throw new IllegalStateException("Content " + m_uri + " has the unregistered type " + typeName);
        }
        final Class<? extends ISearchableContent> contentInterface = type.getContentInterface();
        // The proxy is defined in the interface's own class loader, so the interface is visible to
        // it.
        m_content = contentInterface.cast(Proxy.newProxyInstance(contentInterface.getClassLoader(),
                new Class<?>[] {contentInterface}, new FieldsHandler()));
        return this;
    }

    /** Answers the getters of the content from the fields. */
    private final class FieldsHandler implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // Proxies send Object's equals, hashCode and toString here as well. They are answered
            // by identity, so two proxies over equal fields are not equal. The default branch is
            // toString.
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return "content " + m_uri + " " + m_fields;
                }
            }
            final String field = ContentFields.fieldOf(method);
            if (field == null) {
                // Only no-argument instance getters named get… map to a field. Any other interface
                // method fails here.
                throw new UnsupportedOperationException(method.getName());
            }
            return convert(m_fields.get(field), method.getGenericReturnType());
        }
    }

    private static Object convert(Object value, Type type) {
        if (value == null) {
            // A proxy may not return null from a primitive getter, because unboxing would throw. A
            // one-element primitive array yields the default instead: 0 for int, false for
            // boolean.
            return type instanceof Class && ((Class<?>) type).isPrimitive() && type != void.class
                    ? Array.get(Array.newInstance((Class<?>) type, 1), 0) : null;
        }
        final Class<?> raw = type instanceof ParameterizedType
                ? (Class<?>) ((ParameterizedType) type).getRawType() : (Class<?>) type;
        // Lists are rebuilt element by element with the declared element type, so a List<Long>
        // getter over [1, 2] gets Longs. A raw List leaves its elements unchanged.
        if (List.class.isAssignableFrom(raw) && value instanceof List) {
            final Type element = type instanceof ParameterizedType
                    ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            final List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(convert(item, element));
            }
            return list;
        }
        // A JSON number in the map may be any Number subtype, so each numeric getter converts it:
        // 7 held as an Integer reaches a long getter as 7L.
        if (raw == Long.class || raw == long.class) {
            return ((Number) value).longValue();
        }
        if (raw == Integer.class || raw == int.class) {
            return ((Number) value).intValue();
        }
        if (raw == Double.class || raw == double.class) {
            return ((Number) value).doubleValue();
        }
        if (raw == Boolean.class || raw == boolean.class) {
            // Text is accepted too: "true" in any case gives true, and any other text gives false.
            return value instanceof Boolean ? value : Boolean.valueOf(value.toString());
        }
        if (raw == OffsetDateTime.class) {
            // Expects ISO-8601 text with an offset; other text makes the getter throw
            // DateTimeParseException.
            return OffsetDateTime.parse(value.toString());
        }
        if (raw == String.class) {
            return value.toString();
        }
        return value;
    }
}
