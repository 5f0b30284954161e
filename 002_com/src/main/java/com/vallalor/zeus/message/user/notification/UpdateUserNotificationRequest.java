/*
 * Holds the JSON body of the PUT to the user notifications path. It carries the create request's
 * fields except the user name, and Jackson writes the annotated private fields as its keys.
 */
package com.vallalor.zeus.message.user.notification;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.zeus.domain.user.Role;

import java.time.OffsetDateTime;
import java.util.UUID;

/** Tells the account service that a site user's role or domain changed. */
public final class UpdateUserNotificationRequest {
    @JsonProperty("instanceId")
    private final String m_instanceId;
    @JsonProperty("serverSiteId")
    private final UUID m_serverSiteId;
    @JsonProperty("serverSiteUserId")
    private final UUID m_serverSiteUserId;
    /**
     * Serialized as the Role constant's name, such as "Creator".
     */
    @JsonProperty("role")
    private final Role m_role;
    @JsonProperty("timestamp")
    private final String m_timestamp;
    @JsonProperty("domain")
    private final String m_domain;
    @JsonProperty("userAuthId")
    private final String m_userAuthId;

    public UpdateUserNotificationRequest(String instanceId, UUID serverSiteId, UUID serverSiteUserId, Role role,
                                         OffsetDateTime timestamp, String domain, String userAuthId) {
        m_instanceId = instanceId;
        m_serverSiteId = serverSiteId;
        m_serverSiteUserId = serverSiteUserId;
        m_role = role;
        // Stored as OffsetDateTime.toString() ISO-8601 text; a null timestamp throws
        // NullPointerException here rather than when the request is sent.
        m_timestamp = timestamp.toString();
        m_domain = domain;
        m_userAuthId = userAuthId;
    }
}
