package com.elverel.domain.content.publishedconnections.messagebus;

/** Enum for event types sent to messagebus. */
public enum PublishedConnectionEventType {
    /**
     * CREATE maps to CREATED for change events and to CREATE for published-connection events.
     */
    CREATE,
    UPDATE,
    DELETE
}
