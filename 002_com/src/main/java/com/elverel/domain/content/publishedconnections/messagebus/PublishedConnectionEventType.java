package com.elverel.domain.content.publishedconnections.messagebus;

/** Enum for event types sent to messagebus. */
public enum PublishedConnectionEventType {
    /**
     * CREATE maps to CREATED for change events but has no published-connection event type.
     */
    CREATE,
    UPDATE,
    DELETE
}
