package com.elverel.utils.json;

import java.io.IOException;
import java.io.UncheckedIOException;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class JsonUtil
{
    private static final ObjectMapper s_objectMapper = new ObjectMapper();

    private JsonUtil()
    {
    }

    /**
     * @throws UncheckedIOException when the object cannot be written as JSON
     */
    public static String objectToJsonString(Object object)
    {
        try
        {
            return s_objectMapper.writeValueAsString(object);
        }
        catch (JsonProcessingException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * @throws UncheckedIOException when the string is no JSON of the type
     */
    public static <T> T objectFromJsonString(Class<T> type, String json)
    {
        try
        {
            return s_objectMapper.readValue(json, type);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }
}
