/*
 * Copies an AuthUser's id, name, display name and email into an IExternalUser whose domain is
 * always the fixed default.
 */
package com.elverel.domain.online.user;

import com.elverel.domain.user.IExternalUser;

/**
 * Represents an external user, built from an {@link AuthUser}.
 */
public class ExternalUser implements IExternalUser {

    /**
     * Every instance reports this domain, and no constructor accepts another one.
     */
    private static final String DEFAULT_EXTERNAL_DOMAIN = "external";

    private final String m_id;
    private final String m_name;
    private final String m_displayName;
    private final String m_email;
    private final String m_domain;

    /**
     * A null authUser throws NullPointerException at the first getter call.
     */
    public ExternalUser(AuthUser authUser) {
        m_id = authUser.getId();
        m_name = authUser.getName();
        m_displayName = authUser.getDisplayName();
        m_email = authUser.getEmail();
        m_domain = DEFAULT_EXTERNAL_DOMAIN;
    }

    public String getId() {
        return m_id;
    }

    public String getName() {
        return m_name;
    }

    public String getDisplayName() {
        return m_displayName;
    }

    public String getEmail() {
        return m_email;
    }

    public String getDomain() {
        return m_domain;
    }
}
