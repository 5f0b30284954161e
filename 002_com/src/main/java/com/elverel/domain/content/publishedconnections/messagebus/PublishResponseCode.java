package com.elverel.domain.content.publishedconnections.messagebus;

/** Enum for message bus publish response codes */
public enum PublishResponseCode {
    /**
     * UNSPECIFIED comes first, so it has ordinal 0.
     */
    PUBLISH_RESPONSE_UNSPECIFIED,
    SUCCESS,
    INVALID_TOPIC,
    INVALID_PAYLOAD,
    UNKNOWN_FAILURE,
    UNRECOGNIZED
}
