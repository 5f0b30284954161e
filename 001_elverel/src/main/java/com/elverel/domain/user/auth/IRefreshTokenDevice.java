package com.elverel.domain.user.auth;

import java.util.Date;

/**
 * Object representation of the refresh token device repository.
 */
public interface IRefreshTokenDevice {

    /**
     * Get device id
     */
    String getDeviceId();

    /**
     * Get last used date
     */
    Date getLastUsed();

    /**
     * Get device name
     */
    String getDeviceName();
}
