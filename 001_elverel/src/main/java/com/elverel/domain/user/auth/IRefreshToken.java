package com.elverel.domain.user.auth;

import com.elverel.domain.user.SystemUserId;

/**
 * Object representation of refresh token record
 */
public interface IRefreshToken {
    /**
     * Get system user ID
     */
    SystemUserId getSystemUserId();

    /**
     * Get clientId
     */
    String getClientId();

    /**
     * Get guid
     */
    String getGuid();

    /**
     * Get the guid in the encoded form that full token strings use
     */
    String getSerializedGuid();

    /**
     * Get the time the token was last used
     */
    java.util.Date getLastUsedAt();

    java.util.Date getExpiresAt();
}
