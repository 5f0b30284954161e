package com.elverel.utils.logging;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * A log line made of key/value pairs, written as one JSON object. Keys and values are given as
 * alternating arguments: {@code "key1", value1, "key2", value2, ...}.
 */
public class StructuredLogMessage
{
    private static final Gson s_gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final Map<String, Object> m_data = new LinkedHashMap<>();

    public StructuredLogMessage(Object... keysAndValues)
    {
        add(keysAndValues);
    }

    /** Adds the pairs; a later value of a key replaces an earlier one. */
    public StructuredLogMessage add(Object... keysAndValues)
    {
        if (keysAndValues == null)
        {
            return this;
        }
        if (keysAndValues.length % 2 != 0)
        {
            throw new IllegalArgumentException("Keys and values must come in pairs, got " + keysAndValues.length + " arguments");
        }
        for (int i = 0; i < keysAndValues.length; i += 2)
        {
            m_data.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return this;
    }

    public StructuredLogMessage addAll(Map<String, ?> data)
    {
        m_data.putAll(data);
        return this;
    }

    public String format()
    {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, Object> entry : m_data.entrySet())
        {
            json.add(entry.getKey(), toJson(entry.getValue()));
        }
        return s_gson.toJson(json);
    }

    @Override
    public String toString()
    {
        return format();
    }

    /** The formatted message of the event with the given pairs. */
    public static String event(String event, Object... keysAndValues)
    {
        return new StructuredLogMessage("event", event).add(keysAndValues).format();
    }

    private static JsonElement toJson(Object value)
    {
        if (value == null)
        {
            return JsonNull.INSTANCE;
        }
        if (value instanceof Number)
        {
            return new JsonPrimitive((Number) value);
        }
        if (value instanceof Boolean)
        {
            return new JsonPrimitive((Boolean) value);
        }
        return new JsonPrimitive(String.valueOf(value));
    }
}
