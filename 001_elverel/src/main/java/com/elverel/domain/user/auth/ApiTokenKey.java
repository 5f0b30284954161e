package com.elverel.domain.user.auth;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

/**
 * Identifies an API token: its id and the hash of its secret, plus the secret itself while it is
 * known (right after the token was created or read from a request). toString never shows the
 * secret.
 */
public final class ApiTokenKey {
    private final UUID m_id;
    private final String m_hashedSecret;
    private final String m_secret;

    public ApiTokenKey(UUID id, String hashedSecret, String secret) {
        m_id = Objects.requireNonNull(id, "id");
        m_hashedSecret = Objects.requireNonNull(hashedSecret, "hashedSecret");
        m_secret = secret;
    }

    /** A key whose secret is not known, as read back from storage. */
    public ApiTokenKey(UUID id, String hashedSecret) {
        this(id, hashedSecret, null);
    }

    public UUID id() {
        return m_id;
    }

    public String hashedSecret() {
        return m_hashedSecret;
    }

    public Optional<String> secret() {
        return Optional.ofNullable(m_secret);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ApiTokenKey)) {
            return false;
        }
        ApiTokenKey key = (ApiTokenKey) other;
        return m_id.equals(key.m_id) && m_hashedSecret.equals(key.m_hashedSecret);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_id, m_hashedSecret);
    }

    @Override
    public String toString() {
        return "ApiTokenKey{id=" + m_id + "}";
    }
}
