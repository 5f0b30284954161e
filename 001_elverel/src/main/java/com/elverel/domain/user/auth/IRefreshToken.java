package com.elverel.domain.user.auth;

/**
 * Object representation of refresh token record
 */
public interface IRefreshToken {
    /**
     * Get system user ID
     */
    int getSystemUserId();

    /**
     * Get clientId
     */
    String getClientId();

    /**
     * Get guid
     */
    String getGuid();

    /**
     * Get deserialized guid
     */
    String getDeserializedGuid();

    /**
     * Get expiry time, or null when the token does not expire
     */
    java.util.Date getExpiresAt();
}
