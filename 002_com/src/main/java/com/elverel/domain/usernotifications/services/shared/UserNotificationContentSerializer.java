/*
 * Converts UserNotificationContent to JSON and back with one shared Jackson mapper. Serializing
 * writes the content object directly, with a mix-in dropping two entity properties. Deserializing
 * reads ten typed maps into a private holder and copies them into a fresh content builder,
 * returned unbuilt so callers can add more before building. Any Jackson failure is logged and
 * rethrown, wrapped in this package's serialization or deserialization exception.
 */
package com.elverel.domain.usernotifications.services.shared;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.elverel.domain.usernotifications.models.UserNotificationContent;
import com.elverel.domain.usernotifications.services.shared.exceptions.DeserializationException;
import com.elverel.domain.usernotifications.services.shared.exceptions.SerializationException;
import com.elverel.domain.usernotifications.utils.logging.LogVocabulary;

import java.io.IOException;
import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class UserNotificationContentSerializer {
    private final Logger m_logger = LoggerFactory.getLogger(UserNotificationContentSerializer.class);
    /**
     * The mapper is configured once in the constructor and only read after that, which Jackson
     * supports across threads.
     */
    private final ObjectMapper m_mapper;

    public UserNotificationContentSerializer() {
        m_mapper = new ObjectMapper();
        // JavaTimeModule lets Instant values be written and read. Turning off timestamp dates
        // writes them as ISO-8601 text instead of numbers. The mix-in applies its annotations to
        // UserNotificationContent.
        m_mapper.registerModule(new JavaTimeModule())
                .configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false)
                .addMixIn(UserNotificationContent.class, ContentSerializerMixIn.class);
    }

    public String serialize(UserNotificationContent content) {
        // The whole content is logged through its toString at info level.
        m_logger.info(
                "{}={} {}={}",
                LogVocabulary.Message,
                "serializing user notification.",
                LogVocabulary.NotificationContent,
                content
        );
        try {
            return m_mapper.writeValueAsString(content);
        } catch (final JsonProcessingException e) {
            final String msg =
                    "Serializing UserNotificationContent error. Throwing exception.";
            m_logger.error("{}={}", LogVocabulary.Message, msg);
            throw new SerializationException(msg, e);
        }
    }

    public UserNotificationContent.Builder deserialize(String serializedContent) {
        m_logger.info("{}={}", LogVocabulary.Message, "deserializing.");
        try {
            // The mapper keeps Jackson's default of failing on unknown properties, so any
            // top-level key besides the ten mapped below makes this throw, ending as
            // DeserializationException. Keys absent from the JSON leave their map null, and that
            // null is passed on to the builder.
            final ContentDeserializer deserialized = m_mapper.readValue(
                    serializedContent, ContentDeserializer.class
            );

            return UserNotificationContent.builder()
                    .withIntFields(deserialized.m_intFields)
                    .withLongFields(deserialized.m_longFields)
                    .withDoubleFields(deserialized.m_doubleFields)
                    .withBooleanFields(deserialized.m_booleanFields)
                    .withStringFields(deserialized.m_stringFields)
                    .withInstantFields(deserialized.m_instantFields)
                    .withIntLists(deserialized.m_intLists)
                    .withLongLists(deserialized.m_longLists)
                    .withDoubleLists(deserialized.m_doubleLists)
                    .withStringLists(deserialized.m_stringLists);
        } catch (final IOException e) {
            // Malformed JSON and type mismatches both land here, since JsonProcessingException
            // extends IOException. The original error stays attached as the cause.
            final String msg =
                    "Deserializing UserNotificationContent error. Throwing exception.";
            m_logger.error("{}={}", LogVocabulary.Message, msg);
            throw new DeserializationException(msg, e);
        }
    }

    // Jackson populates these fields during deserialization
    @SuppressWarnings("unused")
    private static class ContentDeserializer {

        /**
         * The annotation supplies the JSON key, so the m_ field names never show up in JSON.
         * Annotated fields are bound even though they are not public.
         */
        @JsonProperty("intFields")
        Map<String, Integer> m_intFields;
        @JsonProperty("longFields")
        Map<String, Long> m_longFields;
        @JsonProperty("doubleFields")
        Map<String, Double> m_doubleFields;
        @JsonProperty("booleanFields")
        Map<String, Boolean> m_booleanFields;
        @JsonProperty("stringFields")
        Map<String, String> m_stringFields;
        @JsonProperty("instantFields")
        Map<String, Instant> m_instantFields;
        @JsonProperty("intLists")
        Map<String, List<Integer>> m_intLists;
        @JsonProperty("longLists")
        Map<String, List<Long>> m_longLists;
        @JsonProperty("doubleLists")
        Map<String, List<Double>> m_doubleLists;
        @JsonProperty("stringLists")
        Map<String, List<String>> m_stringLists;

        /**
         * Jackson needs this no-argument constructor to create the holder before filling its
         * fields.
         */
        ContentDeserializer() {
        }

    }

    @JsonIgnoreProperties({"tableauEntityFields", "tableauEntityLists"})
    private static abstract class ContentSerializerMixIn {
        ContentSerializerMixIn(
                @JsonProperty("intFields") final Map<String, Integer> intFields,
                @JsonProperty("longFields") final Map<String, Long> longFields,
                @JsonProperty("doubleFields") final Map<String, Double> doubleFields,
                @JsonProperty("booleanFields") final Map<String, Boolean> booleanFields,
                @JsonProperty("stringFields") final Map<String, String> stringFields,
                @JsonProperty("instantFields") final Map<String, Instant> instantFields,
                @JsonProperty("intLists") final Map<String, List<Integer>> intLists,
                @JsonProperty("longLists") final Map<String, List<Long>> longLists,
                @JsonProperty("doubleLists") final Map<String, List<Double>> doubleLists,
                @JsonProperty("stringLists") final Map<String, List<String>> stringLists) {
        }
    }
}
