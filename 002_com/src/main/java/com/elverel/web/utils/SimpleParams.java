package com.elverel.web.utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Request parameters as single strings, with typed getters that fall back to a default when a
 * parameter is missing or does not parse. A parameter given several times keeps its first value.
 */
public class SimpleParams extends HashMap<String, String>
{
    private static final long serialVersionUID = 1L;
    private static final ObjectMapper s_objectMapper = new ObjectMapper();

    /**
     * @param parameters values as strings or string arrays, as {@code ServletRequest.getParameterMap()} gives them
     */
    public SimpleParams(Map<String, ?> parameters)
    {
        if (parameters == null)
        {
            return;
        }
        for (Map.Entry<String, ?> entry : parameters.entrySet())
        {
            Object value = entry.getValue();
            if (value instanceof String[])
            {
                String[] values = (String[]) value;
                put(entry.getKey(), values.length == 0 ? null : values[0]);
            }
            else
            {
                put(entry.getKey(), value == null ? null : value.toString());
            }
        }
    }

    public boolean containsKeys(Object... keys)
    {
        for (Object key : keys)
        {
            if (!containsKey(key))
            {
                return false;
            }
        }
        return true;
    }

    public String getString(String key, String defaultValue)
    {
        String value = get(key);
        return value == null ? defaultValue : value;
    }

    public Integer getInteger(String key, Integer defaultValue)
    {
        String value = get(key);
        if (value == null)
        {
            return defaultValue;
        }
        try
        {
            return Integer.valueOf(value.trim());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    public long getLong(String key, long defaultValue)
    {
        String value = get(key);
        if (value == null)
        {
            return defaultValue;
        }
        try
        {
            return Long.parseLong(value.trim());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    /** As above, with a default that may be null: a missing or unreadable value gives it as it is. */
    public Float getFloat(String key, Float defaultValue)
    {
        return get(key) == null || Float.isNaN(getFloat(key, Float.NaN)) ? defaultValue : Float.valueOf(getFloat(key, 0f));
    }

    public float getFloat(String key, float defaultValue)
    {
        String value = get(key);
        if (value == null)
        {
            return defaultValue;
        }
        try
        {
            return Float.parseFloat(value.trim());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    public Boolean getBoolean(String key, Boolean defaultValue)
    {
        return parseBoolean(get(key), defaultValue);
    }

    /**
     * Reads the parameter as JSON into the given type, e.g. "[3,7]" as an int[].
     *
     * @throws IllegalArgumentException when the value is no JSON of that type
     */
    public <T> T getArrayFromJsonString(Class<T> type, String key, T defaultValue)
    {
        String value = get(key);
        if (value == null || value.isEmpty())
        {
            return defaultValue;
        }
        try
        {
            return s_objectMapper.readValue(value, type);
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException("Parameter " + key + " is not a JSON " + type.getSimpleName(), e);
        }
    }

    /**
     * "true"/"false" and their usual forms ("yes"/"no", "on"/"off", "y"/"n", "t"/"f", "1"/"0"),
     * case ignored; anything else gives the default.
     */
    public static Boolean parseBoolean(String value, Boolean defaultValue)
    {
        if (value == null)
        {
            return defaultValue;
        }
        String trimmed = value.trim();
        if ("1".equals(trimmed))
        {
            return Boolean.TRUE;
        }
        if ("0".equals(trimmed))
        {
            return Boolean.FALSE;
        }
        Boolean parsed = BooleanUtils.toBooleanObject(trimmed);
        return parsed == null ? defaultValue : parsed;
    }
}
