/*
 * Turns HyperDataUpdateJobParams into the JSON string kept with a job and back again, through one
 * shared Jackson mapper, and reports failures as unchecked exceptions.
 */
package com.elverel.domain.extracts.dataupdate.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.domain.extracts.dataupdate.HyperDataUpdateJobParams;

/**
 * Writes the parameters of a data update job as the JSON kept with the job, and reads them back.
 */
public final class HyperDataUpdateJobParamsSerializer {
    /**
     * Unknown JSON properties are ignored when reading, so JSON that holds fields this class lacks
     * still loads instead of failing.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private HyperDataUpdateJobParamsSerializer() {
    }

    public static String serializeHyperDataUpdateJobParams(HyperDataUpdateJobParams params) {
        try {
            // Jackson reads the bean getters, so the private m_ fields are written under property
            // names such as connectionLuid and userId.
            return MAPPER.writeValueAsString(params);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException("Cannot serialize data update job parameters", e);
        }
    }

    public static HyperDataUpdateJobParams deserializeHyperDataUpdateJobParams(String json) {
        try {
            return MAPPER.readValue(json, HyperDataUpdateJobParams.class);
        } catch (JsonProcessingException e) {
            // A malformed or mistyped string becomes an IllegalArgumentException, while a write
            // failure is an IllegalStateException, so callers can tell bad input from a failure to
            // write.
            throw new IllegalArgumentException("Cannot read data update job parameters", e);
        }
    }
}
