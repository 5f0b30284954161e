/*
 * Holds the JSON body of the DELETE to the user notifications path. It names only the instance,
 * site, user and time, with no role or domain, and Jackson writes the annotated private fields
 * directly.
 */
package com.vallalor.zeus.message.user.notification;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.OffsetDateTime;
import java.util.UUID;

/** Tells the account service that a site user was removed. */
public final class DeleteUserNotificationRequest {
    @JsonProperty("instanceId")
    private final String m_instanceId;
    @JsonProperty("serverSiteId")
    private final UUID m_serverSiteId;
    @JsonProperty("serverSiteUserId")
    private final UUID m_serverSiteUserId;
    @JsonProperty("timestamp")
    private final String m_timestamp;

    public DeleteUserNotificationRequest(String instanceId, UUID serverSiteId, UUID serverSiteUserId,
                                         OffsetDateTime timestamp) {
        m_instanceId = instanceId;
        m_serverSiteId = serverSiteId;
        m_serverSiteUserId = serverSiteUserId;
        // Converted to ISO-8601 text here, so a null timestamp fails at construction rather than
        // at send time.
        m_timestamp = timestamp.toString();
    }
}
