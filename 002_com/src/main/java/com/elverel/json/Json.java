/*
 * Wraps two shared Jackson ObjectMappers in static helpers. They read JSON from a path, stream or
 * string, and write it as a string or indented to a path or stream. Both mappers ignore unknown
 * properties. The default one also omits null fields, and only toJsonWithNullValues uses the other
 * one. Checked exceptions come back as UncheckedIOException.
 */
package com.elverel.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * JSON reading and writing shared by the services. Failures are thrown unchecked, since the callers
 * declare no IOException.
 */
public final class Json {

    /**
     * For example, a bean whose only property is null writes as {} through this mapper but with
     * that property set to null through s_mapperWithNulls.
     */
    private static final ObjectMapper s_mapper = new ObjectMapper()
        .setSerializationInclusion(JsonInclude.Include.NON_NULL)
        .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    private static final ObjectMapper s_mapperWithNulls = new ObjectMapper()
        .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    private Json() {
    }

    /**
     * Lets callers build generic types, such as a list of some class, to pass to readValue(Path,
     * JavaType).
     */
    public static TypeFactory getTypeFactory() {
        return s_mapper.getTypeFactory();
    }

    public static <T> T readValue(Path path, Class<T> type) {
        return readValue(path, getTypeFactory().constructType(type));
    }

    public static <T> T readValue(Path path, JavaType type) {
        // try-with-resources closes the file even when parsing fails, and the rethrown message
        // names the path.
        try (InputStream in = Files.newInputStream(path)) {
            return s_mapper.readValue(in, type);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read JSON from " + path, e);
        }
    }

    public static <T> T readValue(InputStream in, Class<T> type) {
        try {
            return s_mapper.readValue(in, type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static <T> T readValue(String json, Class<T> type) {
        return fromJson(json, type);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return s_mapper.readValue(json, type);
        } catch (JsonProcessingException e) {
            // JsonProcessingException is an IOException, so it fits the UncheckedIOException
            // constructor.
            throw new UncheckedIOException(e);
        }
    }

    public static String toJson(Object value) {
        return write(s_mapper, value);
    }

    public static String toJsonWithNullValues(Object value) {
        return write(s_mapperWithNulls, value);
    }

    public static void writePrettyValue(Path path, Object value) {
        // Files.newOutputStream with no options creates the file or truncates an existing one.
        try (OutputStream out = Files.newOutputStream(path)) {
            // A failure inside this call is already an UncheckedIOException and passes through
            // unchanged. Only a failure to open or close the file gets the path in its message.
            writePrettyValue(out, value);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write JSON to " + path, e);
        }
    }

    public static void writePrettyValue(OutputStream out, Object value) {
        try {
            // INDENT_OUTPUT applies only to this writer, so the shared mapper and toJson stay
            // compact.
            s_mapper.writer(SerializationFeature.INDENT_OUTPUT).writeValue(out, value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String write(ObjectMapper mapper, Object value) {
        try {
            return mapper.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }
}
