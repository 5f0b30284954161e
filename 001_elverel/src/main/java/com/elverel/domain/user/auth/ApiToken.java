package com.elverel.domain.user.auth;

import java.util.Objects;
import java.util.Optional;

/**
 * An API token of a user: its key, the name of the client it was made for (if any) and the scope
 * it grants.
 */
public final class ApiToken {
    private final ApiTokenKey m_key;
    private final String m_clientName;
    private final String m_scope;

    public ApiToken(ApiTokenKey key, String clientName, String scope) {
        m_key = Objects.requireNonNull(key, "key");
        m_clientName = clientName;
        m_scope = Objects.requireNonNull(scope, "scope");
    }

    public ApiTokenKey key() {
        return m_key;
    }

    public Optional<String> clientName() {
        return Optional.ofNullable(m_clientName);
    }

    public String scope() {
        return m_scope;
    }

    @Override
    public String toString() {
        return "ApiToken{key=" + m_key + ", clientName=" + m_clientName + ", scope=" + m_scope + "}";
    }
}
