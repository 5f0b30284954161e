/*
 * Wraps two shared Jackson mappers that ignore unknown properties on read, so JSON with extra
 * fields still parses. toJson uses the default mapper, and toJsonWithNullValues uses one set to
 * include every property. Write failures become an unchecked IllegalArgumentException, while
 * fromJson passes IOException on to its caller.
 */
package com.elverel.allegro.api.v1.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * JSON reading and writing of the Allegro api models, shared by the service and its client.
 */
public final class Json {
    /**
     * An ObjectMapper is thread-safe once configured, so one static instance serves all callers.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private static final ObjectMapper MAPPER_WITH_NULLS = new ObjectMapper()
            .setSerializationInclusion(JsonInclude.Include.ALWAYS)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private Json() {
    }

    public static String toJson(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            // Wrapping the error as unchecked keeps toJson free of a throws clause; the message
            // names only the class, not the value.
            throw new IllegalArgumentException("Cannot write " + value.getClass().getSimpleName() + " as JSON", e);
        }
    }

    /** Writes every property, null ones included (as {@code null}). */
    public static String toJsonWithNullValues(Object value) {
        try {
            return MAPPER_WITH_NULLS.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Cannot write " + value.getClass().getSimpleName() + " as JSON", e);
        }
    }

    public static <T> T fromJson(String json, Class<T> clazz) throws IOException {
        // Malformed JSON, or JSON that does not fit the class, throws an IOException, which
        // includes JsonProcessingException.
        return MAPPER.readValue(json, clazz);
    }
}
