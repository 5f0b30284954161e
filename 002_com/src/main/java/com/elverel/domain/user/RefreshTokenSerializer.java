/*
 * Adapts TwoPartSecurityTokenSerializer for refresh tokens, fixing its URL-safe flag to false for
 * every instance and for the static GUID encoder. One constructor parses an existing token string
 * and the other builds a token from a GUID and its unhashed secret. Either way, the getters read
 * the GUID, secret and token string from the wrapped serializer.
 */
package com.elverel.domain.user;

import com.elverel.auth.TwoPartSecurityTokenSerializer;

import java.util.UUID;

public class RefreshTokenSerializer {

	private final TwoPartSecurityTokenSerializer m_twoPartSecurityTokenSerializer;
	
	public RefreshTokenSerializer(final String refreshTokenString) {
		m_twoPartSecurityTokenSerializer = new TwoPartSecurityTokenSerializer(refreshTokenString, URLSAFE);
	}

	public RefreshTokenSerializer(final UUID tokenGuid, final String unhashedSecret) {
		m_twoPartSecurityTokenSerializer = new TwoPartSecurityTokenSerializer(tokenGuid, unhashedSecret, URLSAFE);
	}

	public UUID getTokenGuid() {
		return m_twoPartSecurityTokenSerializer.getTokenGuid();
	}

	public String getUnhashedSecret() {
		return m_twoPartSecurityTokenSerializer.getUnhashedSecret();
	}

	public String getTokenString() {
		return m_twoPartSecurityTokenSerializer.getTokenString();
	}

	public static String getSerializedGuid(final UUID guid) {
		return TwoPartSecurityTokenSerializer.getSerializedGuid(guid, URLSAFE);
	}

	/**
	 * Serialized tokens do not use URL-safe encoding.
	 */
	private static final boolean URLSAFE = false;
}
