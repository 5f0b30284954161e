package com.elverel.recommendations.representation;

import com.elverel.domain.recommendations.FieldResponse;

/**
 * Builds the response for one datasource field from its name and how often it is used.
 */
public final class FieldResponseFactory {

    private FieldResponseFactory() {
    }

    public static FieldResponse makeResponse(String fieldName, int usage) {
        return new FieldResponse(fieldName, usage);
    }
}
