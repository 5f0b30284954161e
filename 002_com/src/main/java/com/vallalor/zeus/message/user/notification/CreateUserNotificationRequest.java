/*
 * Holds the JSON body that RestZeus serializes for the POST to the user notifications path.
 * Jackson writes the annotated private fields under their given keys, so the class needs no
 * getters, and every value is stored as given except the timestamp.
 */
package com.vallalor.zeus.message.user.notification;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.zeus.domain.user.Role;

import java.time.OffsetDateTime;
import java.util.UUID;

/** Tells the account service that a site user was created. */
public final class CreateUserNotificationRequest {
    @JsonProperty("serverSiteId")
    private final UUID m_serverSiteId;
    @JsonProperty("serverSiteUserId")
    private final UUID m_serverSiteUserId;
    @JsonProperty("name")
    private final String m_name;
    /**
     * Serialized as the Role constant's name, such as "Viewer".
     */
    @JsonProperty("role")
    private final Role m_role;
    @JsonProperty("timestamp")
    private final String m_timestamp;
    @JsonProperty("domain")
    private final String m_domain;
    @JsonProperty("instanceId")
    private final String m_instanceId;
    @JsonProperty("userAuthId")
    private final String m_userAuthId;

    public CreateUserNotificationRequest(UUID serverSiteId, UUID serverSiteUserId, String name, Role role,
                                         OffsetDateTime timestamp, String domain, String instanceId, String userAuthId) {
        m_serverSiteId = serverSiteId;
        m_serverSiteUserId = serverSiteUserId;
        m_name = name;
        m_role = role;
        // Kept as OffsetDateTime.toString() ISO-8601 text so Jackson writes a plain string; a null
        // timestamp throws NullPointerException here.
        m_timestamp = timestamp.toString();
        m_domain = domain;
        m_instanceId = instanceId;
        m_userAuthId = userAuthId;
    }
}
