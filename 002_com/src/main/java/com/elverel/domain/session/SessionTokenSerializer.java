package com.elverel.domain.session;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A two-part session token "GUID:secret". The GUID (32 hex digits) is the stored session id; only
 * a salted hash of the secret is stored.
 */
public final class SessionTokenSerializer {
    private static final Pattern TOKEN = Pattern.compile("^([0-9a-fA-F]{32}):(.+)$");

    private final String m_tokenGuid;
    private final String m_unhashedSecret;

    public SessionTokenSerializer(UUID guid, String secret) {
        m_tokenGuid = guid.toString().replace("-", "");
        m_unhashedSecret = secret;
    }

    /**
     * Reads a two-part token.
     *
     * @throws IllegalArgumentException if the token is not "GUID:secret"
     */
    public SessionTokenSerializer(String sessionToken) {
        Matcher matcher = TOKEN.matcher(sessionToken);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Not a two-part session token");
        }
        m_tokenGuid = matcher.group(1).toLowerCase();
        m_unhashedSecret = matcher.group(2);
    }

    public String getTokenGuid() {
        return m_tokenGuid;
    }

    public String getUnhashedSecret() {
        return m_unhashedSecret;
    }

    public String getTokenString() {
        return m_tokenGuid + ":" + m_unhashedSecret;
    }
}
