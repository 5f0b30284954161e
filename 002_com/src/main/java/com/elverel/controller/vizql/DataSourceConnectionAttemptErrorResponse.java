/*
 * Holds the immutable JSON payload for a failed data source connection attempt: an error type, an
 * optional redirect URL and an optional message, plus a fixed errorResponseType marker. Jackson
 * takes the names of the public fields as written, so the capitalized names appear unchanged in
 * the JSON.
 */
package com.elverel.controller.vizql;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.elverel.utils.json.JsonUtil;

import org.apache.commons.lang.StringUtils;

/**
 * Defines the error format of a failed data source connection attempt.
 */
@JsonSerialize
public class DataSourceConnectionAttemptErrorResponse {

    public final String ErrorType;
    public final String RedirectUrl;
    public final String ErrorMessage;
    public final String errorResponseType;

    public DataSourceConnectionAttemptErrorResponse(String errorType, String redirectUrl, String errorMessage) {
        // A null, empty or whitespace-only errorType is rejected, while redirectUrl and
        // errorMessage may be null.
        if (StringUtils.isBlank(errorType)) {
            throw new IllegalArgumentException("errorType");
        }
        this.ErrorType = errorType;
        this.RedirectUrl = redirectUrl;
        this.ErrorMessage = errorMessage;
        this.errorResponseType = "DataSourceConnectionAttempt";
    }

    @JsonIgnore
    public String getJsonRepresentation() {
        return JsonUtil.objectToJsonString(this);
    }
}
