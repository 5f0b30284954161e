/*
 * Carries the inputs for creating an extract within a session. The session id goes to the
 * superclass constructor, and the request id, user agent, user, embedded data source name and
 * encryption flag are returned unchanged by their getters.
 */
package com.elverel.model.vizql.service.extract;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.vizql.session.VizqlParams;

public class ExtractCreationParams extends VizqlParams {

    private final String m_userAgent;
    private final String m_requestId;
    private IAuthenticatedUser m_user;

    private String m_embeddedDsName;
    /**
     * A Boolean rather than a boolean, so it may be null; unboxing a null value into a boolean
     * throws NullPointerException.
     */
    private Boolean m_encrypted;

    public ExtractCreationParams(
            String vqlSessionId,
            String requestId,
            String userAgent,
            IAuthenticatedUser user,
            String embeddedDsName,
            Boolean encrypted)
    {
        super(vqlSessionId);
        m_requestId = requestId;
        m_userAgent = userAgent;
        m_user = user;
        m_embeddedDsName = embeddedDsName;
        m_encrypted = encrypted;
    }

    public String getUserAgent() {
        return m_userAgent;
    }

    public String getRequestId() {
        return m_requestId;
    }

    public IAuthenticatedUser getUser() {
        return m_user;
    }

    public String getEmbeddedDsName() { return m_embeddedDsName; }

    public Boolean getEncrypted() { return m_encrypted; }
}
