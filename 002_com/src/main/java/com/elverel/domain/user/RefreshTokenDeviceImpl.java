/*
 * Wraps a RefreshTokenDevice entity behind the IRefreshTokenDevice interface, reading each value
 * from the wrapped entity on every call, so results follow any later change to that entity.
 * Instances come only from the static factory, which returns null for a null entity instead of
 * throwing.
 */
package com.elverel.domain.user;

import com.elverel.domain.refreshtoken.entity.RefreshTokenDevice;
import com.elverel.domain.user.auth.IRefreshTokenDevice;

import java.util.Date;

public final class RefreshTokenDeviceImpl implements IRefreshTokenDevice {

	private final RefreshTokenDevice m_refreshTokenDevice;

	public static IRefreshTokenDevice getIRefreshToken(final RefreshTokenDevice refreshTokenDevice) {
		return refreshTokenDevice != null ? new RefreshTokenDeviceImpl(refreshTokenDevice) : null;
	}

	private RefreshTokenDeviceImpl(final RefreshTokenDevice refreshTokenDevice) {
		if (refreshTokenDevice == null) {
			throw new NullPointerException("refreshToken can not be null");
		}
		m_refreshTokenDevice = refreshTokenDevice;
	}

	/**
	 * Returns the id of the device.
	 * @return The ID of the device.
	 */
	public String getDeviceId() {
		return m_refreshTokenDevice.getDeviceId();
	}

	public Date getLastUsed() {
		return m_refreshTokenDevice.getLastUsedAt();
	}

	public String getDeviceName() {
		return m_refreshTokenDevice.getDeviceName();
	}

	public int getTokenCount() {
		// Counts the tokens in the entity's collection at call time; the count is not cached.
		return m_refreshTokenDevice.getRefreshTokens().size();
	}
}
