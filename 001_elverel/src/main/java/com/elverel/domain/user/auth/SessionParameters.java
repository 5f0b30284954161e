package com.elverel.domain.user.auth;

/**
 * What a new session is created with.
 */
public class SessionParameters {
    private final String m_remoteIP;
    private final ScopedSessionAttributes m_sessionScopesAttributes;

    private SessionParameters(Builder builder) {
        m_remoteIP = builder.m_remoteIP;
        m_sessionScopesAttributes = builder.m_sessionScopesAttributes;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The address the session is created from, or null when unknown.
     */
    public String getRemoteIP() {
        return m_remoteIP;
    }

    /**
     * The scopes of a scoped session, or null for a session that is not scoped.
     */
    public ScopedSessionAttributes getSessionScopesAttributes() {
        return m_sessionScopesAttributes;
    }

    public static class Builder {
        private String m_remoteIP;
        private ScopedSessionAttributes m_sessionScopesAttributes;

        public Builder withRemoteHostIP(String remoteIP) {
            m_remoteIP = remoteIP;
            return this;
        }

        public Builder withSessionScopesAttributes(ScopedSessionAttributes sessionScopesAttributes) {
            m_sessionScopesAttributes = sessionScopesAttributes;
            return this;
        }

        public SessionParameters build() {
            return new SessionParameters(this);
        }
    }
}
