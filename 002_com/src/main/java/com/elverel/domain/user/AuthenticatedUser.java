/*
 * Presents a signed-in session as the current user. The site LUID, name and URL namespace come
 * fixed from the constructor. Every other user fact is read through the session's user on each
 * call, so it follows whatever user the session returns at that moment. Session id and token come
 * straight from the session.
 */
package com.elverel.domain.user;

import com.elverel.domain.user.auth.ISession;

/**
 * The user of a signed-in session, on the site of that session.
 */
public class AuthenticatedUser implements IAuthenticatedUser {
    private final ISession m_session;
    private final String m_siteLuid;
    private final String m_siteName;
    private final String m_siteUrlNamespace;

    public AuthenticatedUser(ISession session, String siteLuid, String siteName, String siteUrlNamespace) {
        m_session = session;
        m_siteLuid = siteLuid;
        m_siteName = siteName;
        m_siteUrlNamespace = siteUrlNamespace;
    }

    @Override
    public String getName() {
        // The name comes from the user's system user, while the qualified name and email below
        // come from the user itself.
        return getUser().getSystemUser().getName();
    }

    @Override
    public String getQualifiedName() {
        return getUser().getQualifiedName();
    }

    @Override
    public String getEmail() {
        return getUser().getEmail();
    }

    @Override
    public int getUserId() {
        return getUser().getId();
    }

    /**
     * The site id is read from the user, not from the site values given to the constructor.
     */
    @Override
    public int getSiteId() {
        return getUser().getSiteId();
    }

    @Override
    public String getSiteName() {
        return m_siteName;
    }

    @Override
    public String getSiteUrlNamespace() {
        return m_siteUrlNamespace;
    }

    @Override
    public String getSiteLuid() {
        return m_siteLuid;
    }

    @Override
    public String getSessionId() {
        return m_session.getSessionId();
    }

    @Override
    public String getSessionToken() {
        return m_session.getSessionToken();
    }

    @Override
    public ISession getSession() {
        return m_session;
    }

    @Override
    public IUser getUser() {
        // This is the single path through which all user-based getters reach the user, one session
        // call each time.
        return m_session.getUser();
    }

    @Override
    public boolean isGuest() {
        return getUser().isGuest();
    }

    /**
     * A session without a user is not trusted.
     */
    @Override
    public boolean isTrustedSession() {
        // The && short-circuits, so when the session has no user id, its own trusted flag is not
        // read at all.
        return m_session.getUserId() != null && m_session.isTrustedSession();
    }

    @Override
    public boolean isSystemAdmin() {
        return getUser().isSystemAdmin();
    }

    @Override
    public boolean isSiteAdmin() {
        return getUser().isSiteAdmin();
    }

    @Override
    public boolean isServiceProcessUser() {
        return getUser().isServiceProcessUser();
    }
}
