/*
 * Exposes a RefreshToken entity through IRefreshToken as a read-only view whose getters each
 * delegate to the wrapped entity. The only way to build one is the static factory, which returns
 * null for a null entity.
 */
package com.elverel.domain.user;

import com.elverel.domain.refreshtoken.entity.RefreshToken;
import com.elverel.domain.user.auth.IRefreshToken;

import java.util.Date;

/**
 * Immutable RefreshToken.
 */
public final class RefreshTokenImpl implements IRefreshToken {

	private final RefreshToken m_refreshToken;

	public static IRefreshToken getIRefreshToken(final RefreshToken refreshToken) {
		return refreshToken != null ? new RefreshTokenImpl(refreshToken) : null;
	}

	private RefreshTokenImpl(final RefreshToken refreshToken) {
		if (refreshToken == null) {
			throw new NullPointerException("refreshToken can not be null");
		}
		m_refreshToken = refreshToken;
	}

	@Override
	public SystemUserId getSystemUserId() {
		return m_refreshToken.getSystemUserId();
	}

	@Override
	public String getClientId() {
		return m_refreshToken.getClientId();
	}

	@Override
	public String getGuid() {
		// Gives the UUID's standard text form. getSerializedGuid instead encodes the same UUID
		// with the non-URL-safe scheme that RefreshTokenSerializer uses for token strings.
		return this.m_refreshToken.getGuid().toString();
	}

	public String getSerializedGuid() {
		return RefreshTokenSerializer.getSerializedGuid(this.m_refreshToken.getGuid());
	}

	public Date getLastUsedAt() {
		return m_refreshToken.getLastUsedAt();
	}

	public Date getExpiresAt() {
		return m_refreshToken.getExpiresAt();
	}


}
