/*
 * Converts PublishingExceptionDetails to and from JSON text through one shared Jackson
 * ObjectMapper. Jackson reads and writes its getter and setter properties, so the round trip keeps
 * errorCode, httpStatusCode, message, details and connections. Each IOException is wrapped in an
 * unchecked TableauRuntimeException, so callers handle no checked exceptions.
 */
package com.elverel.model.vizql.service.publishing;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.IOException;

import org.springframework.stereotype.Component;

/**
 * Utility class enabling sending publishing exceptions as a JSON message.
 */
@Component(value = "clientPublishingExceptionSerializer")
public class PublishingExceptionSerializer {
    /**
     * Created once and shared across calls; a configured ObjectMapper can be used from several
     * threads.
     */
    private static final ObjectMapper JSON_MAPPER = new ObjectMapper();

    public String serializeToJson(PublishingExceptionDetails container) {
        try {
            return JSON_MAPPER.writeValueAsString(container);
        } catch (IOException e) {
            // The original IOException is passed on as the cause, so the underlying Jackson error
            // stays in the stack trace.
            throw new TableauRuntimeException("Could not serialize publishing exception container.",
                    new ServerStatusInfo(new TableauErrorCode(1615794814), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }
    }

    public PublishingExceptionDetails deserializeJson(String jsonPublishingExceptionString) {
        try {
            return JSON_MAPPER.readValue(jsonPublishingExceptionString, PublishingExceptionDetails.class);
        } catch (IOException e) {
            // The message quotes the whole input string, so a malformed payload can be seen in
            // logs.
            throw new TableauRuntimeException(String.format("Could not de-serialize string %s to PublishingExceptionDetails", jsonPublishingExceptionString),
                    new ServerStatusInfo(new TableauErrorCode(-112226092), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }
    }
}
