/*
 * Wraps an IUser as an authenticated user for work done without a signed-in session. Identity,
 * admin and guest flags and the site id are read from the wrapped user on each call. The site
 * luid, name and URL namespace are the values passed in when the object is built. The session id,
 * session token and session are always null.
 */
package com.elverel.domain.user;

import com.elverel.domain.user.auth.ISession;

/**
 * A user acting without a signed-in session, e.g. a user a service process impersonates. It has
 * no session id or token and is never a trusted session.
 */
public class SessionlessUser implements IAuthenticatedUser {
    private final IUser m_user;
    private final String m_siteLuid;
    private final String m_siteName;
    private final String m_siteUrlNamespace;

    /**
     * Protected, so outside code builds instances through createImpersonationUser. A null user is
     * rejected at once, because every identity getter reads through it. The site arguments may be
     * null and are kept as given.
     */
    protected SessionlessUser(IUser user, String siteLuid, String siteName, String siteUrlNamespace) {
        if (user == null) {
            throw new IllegalArgumentException("user cannot be null");
        }
        m_user = user;
        m_siteLuid = siteLuid;
        m_siteName = siteName;
        m_siteUrlNamespace = siteUrlNamespace;
    }

    /**
     * The given user on its site, for running work as that user.
     */
    public static SessionlessUser createImpersonationUser(IUser user, String siteLuid, String siteName,
                                                          String siteUrlNamespace) {
        // Each call returns a new wrapper. The site values are not checked against the user's own
        // site id.
        return new SessionlessUser(user, siteLuid, siteName, siteUrlNamespace);
    }

    @Override
    public String getName() {
        // The name is taken from the user's system user, not from the site user, while the
        // qualified name and email below come from the site user.
        return m_user.getSystemUser().getName();
    }

    @Override
    public String getQualifiedName() {
        return m_user.getQualifiedName();
    }

    @Override
    public String getEmail() {
        return m_user.getEmail();
    }

    @Override
    public int getUserId() {
        return m_user.getId();
    }

    @Override
    public int getSiteId() {
        // The site id comes from the wrapped user, not from the site luid given to the
        // constructor.
        return m_user.getSiteId();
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

    /**
     * No session exists, so callers that need a session id, token or ISession get null from these
     * three methods.
     */
    @Override
    public String getSessionId() {
        return null;
    }

    @Override
    public String getSessionToken() {
        return null;
    }

    @Override
    public ISession getSession() {
        return null;
    }

    @Override
    public IUser getUser() {
        return m_user;
    }

    @Override
    public boolean isGuest() {
        return m_user.isGuest();
    }

    @Override
    public boolean isTrustedSession() {
        return false;
    }

    @Override
    public boolean isSystemAdmin() {
        return m_user.isSystemAdmin();
    }

    @Override
    public boolean isSiteAdmin() {
        return m_user.isSiteAdmin();
    }

    @Override
    public boolean isServiceProcessUser() {
        return m_user.isServiceProcessUser();
    }
}
