package com.elverel.auth;

import java.util.UUID;

import org.apache.commons.lang.StringUtils;

/**
 * Utility for building and deserializing two-part security tokens.
 * Supports both Base64 and UrlSafe64 encoding.
 */
public class TwoPartSecurityTokenSerializer
{
	private final UUID m_tokenGuid;
	private final String m_unhashedSecret;
	private final boolean m_urlSafe;

	/**
	 * Deserializes the given security token string into component parts.
	 */
	public TwoPartSecurityTokenSerializer(String twoPartSecurityTokenString, boolean urlSafe)
	{
		String[] tokenParts = StringUtils.split(twoPartSecurityTokenString, ":");
		// split merges adjacent colons and drops empty ends, so "a::b" still yields two parts. The
		// colon count rejects that, so there must be exactly one colon with text on both sides.
		if (tokenParts.length != 2 || StringUtils.countMatches(twoPartSecurityTokenString, ":") != 1)
		{
			throw new IllegalArgumentException("token has invalid number of colons");
		}
		String tokenGuid = tokenParts[0];
		String unhashedSecret = tokenParts[1];
		m_tokenGuid = new UuidSerializer(tokenGuid, urlSafe).deserialize();
		m_unhashedSecret = unhashedSecret;
		m_urlSafe = urlSafe;
	}

	/** Builds a two-part security token using the specified components. */
	public TwoPartSecurityTokenSerializer(UUID tokenGuid, String unhashedSecret, boolean urlSafe)
	{
		// The secret must not contain ':', or the built token cannot be parsed back.
		m_tokenGuid = tokenGuid;
		m_unhashedSecret = unhashedSecret;
		m_urlSafe = urlSafe;
	}

	public UUID getTokenGuid()
	{
		return m_tokenGuid;
	}

	public String getUnhashedSecret()
	{
		return m_unhashedSecret;
	}

	public String getTokenString()
	{
		return new UuidSerializer(m_tokenGuid, m_urlSafe).toString() + ":" + m_unhashedSecret;
	}

	/** Serializes the given guid. */
	public static String getSerializedGuid(final UUID guid, boolean urlSafe)
	{
		return new UuidSerializer(guid, urlSafe).toString();
	}
}
