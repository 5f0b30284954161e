/*
 * Converts objects to JSON text and back with one shared Jackson ObjectMapper, rethrowing
 * Jackson's checked exceptions as UncheckedIOException so callers need no throws clause.
 */
package com.elverel.hostedutils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Turns objects into JSON text and back with Jackson. Unknown properties in the text are ignored.
 */
public final class JsonHelper {
    /**
     * A single static mapper is used by every call; Jackson's ObjectMapper can be shared across
     * threads once it is configured, as it is here.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JsonHelper() {
    }

    public static String objectToJsonString(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The target class comes first; malformed text, or text that cannot be bound to the type,
     * throws UncheckedIOException wrapping Jackson's exception.
     */
    public static <T> T objectFromJsonString(Class<T> type, String content) {
        try {
            return MAPPER.readValue(content, type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
