/*
 * Carries the two values that getSite expands into the site path and its serverInstanceId query
 * parameter, and cannot be changed once built. Only the nested Builder constructs it, and the
 * Builder rejects null for either value, so a built request always holds both.
 */
package com.vallalor.zeus.message.site;

import java.util.Objects;

/** Asks for one site by its luid, on behalf of a server instance. */
public final class GetSiteRequest {
    private final String m_siteLuid;
    private final String m_serverInstanceId;

    private GetSiteRequest(Builder builder) {
        m_siteLuid = builder.m_siteLuid;
        m_serverInstanceId = builder.m_serverInstanceId;
    }

    public String getSiteLuid() {
        return m_siteLuid;
    }

    public String getServerInstanceId() {
        return m_serverInstanceId;
    }

    public static final class Builder {
        private final String m_siteLuid;
        private final String m_serverInstanceId;

        public Builder(String siteLuid, String serverInstanceId) {
            // A null value fails here, with the parameter name as the message, before any request
            // exists.
            m_siteLuid = Objects.requireNonNull(siteLuid, "siteLuid");
            m_serverInstanceId = Objects.requireNonNull(serverInstanceId, "serverInstanceId");
        }

        public GetSiteRequest build() {
            return new GetSiteRequest(this);
        }
    }
}
