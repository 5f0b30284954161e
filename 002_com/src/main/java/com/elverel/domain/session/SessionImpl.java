/*
 * Wraps a stored session entity as an ISession, pairing it with the user it belongs to and the
 * user who started it. Instances come only from the two getISession factories, which use the user
 * itself as the initiating user when none is given. Most getters read straight through to the
 * entity, several of them through its wg data, so the wrapper keeps no copies of session values.
 * update hands writes back to the entity.
 */
package com.elverel.domain.session;

import com.elverel.domain.session.entity.Session;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.auth.ISession;
import com.elverel.domain.user.auth.ScopedSessionAttributes;
import com.elverel.domain.user.auth.VizqlSessionData;
import com.elverel.domain.user.auth.WgSessionData;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * A stored session together with its user and the user who started it. Reads go through to the
 * session entity, so changes to the entity's data are seen here.
 */
public final class SessionImpl implements ISession, Serializable {
    /**
     * The entity that every read and write goes to; getStructuralObject hands out this same
     * object.
     */
    private final Session m_session;
    private final IUser m_user;
    /**
     * Equal to m_user when nobody else started the session; null only when the factory got both a
     * null user and a null initiating user.
     */
    private final IUser m_initiatingUser;

    private SessionImpl(Session session, IUser user, IUser initiatingUser) {
        m_session = session;
        m_user = user;
        m_initiatingUser = initiatingUser;
    }

    /**
     * A session the user started for themselves.
     */
    public static ISession getISession(Session session, IUser user) {
        return getISession(session, user, user);
    }

    /**
     * A session of the user, started by the initiating user; a null initiating user counts as the
     * user.
     */
    public static ISession getISession(Session session, IUser user, IUser initiatingUser) {
        return new SessionImpl(session, user, initiatingUser == null ? user : initiatingUser);
    }

    @Override
    public Integer getId() {
        return m_session.getId();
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
    public IUser getUser() {
        return m_user;
    }

    @Override
    public Integer getUserId() {
        // Read from the entity rather than from m_user, as is the initiating user id below.
        return m_session.getUserId();
    }

    @Override
    public Integer getInitiatingUserId() {
        return m_session.getInitiatingUserId();
    }

    @Override
    public boolean isImpersonated() {
        // True only when both users are present and their ids differ; a session built without an
        // initiating user compares the user with itself.
        return m_initiatingUser != null && m_user != null && m_initiatingUser.getId() != m_user.getId();
    }

    @Override
    public Date getUpdatedAt() {
        return m_session.getUpdatedAt();
    }

    /**
     * Sessions of this version keep no SAML name id.
     */
    @Override
    public String getSamlNameID() {
        return null;
    }

    @Override
    public String getWgSharedData() {
        return m_session.getWgSharedData();
    }

    @Override
    public String getVizqlSharedData() {
        return m_session.getVizqlSharedData();
    }

    @Override
    public String getRemoteIp() {
        return m_session.getWgData().remoteIp;
    }

    @Override
    public String getAuthenticityToken() {
        return m_session.getWgData().auth_token;
    }

    @Override
    public String getSAMLLogoutData() {
        return m_session.getWgData().saml_logout_data;
    }

    @Override
    public String getOauthState() {
        return m_session.getOauthState();
    }

    @Override
    public boolean isUserForSessionGuest() {
        return m_user != null && m_user.isGuest();
    }

    @Override
    public boolean isTrustedSession() {
        return m_session.isTrustedSession();
    }

    @Override
    public VizqlSessionData getVizqlData() {
        return m_session.getVizqlData();
    }

    @Override
    public WgSessionData getWgData() {
        return m_session.getWgData();
    }

    @Override
    public void setForceWgWrite(boolean forceWgWrite) {
        m_session.setForceWgWrite(forceWgWrite);
    }

    @Override
    public boolean isScopedSession() {
        // Uses the same test as getScopedSessionAttributes: scopes data that is null or empty
        // means the session has no scopes.
        return StringUtils.isNotEmpty(m_session.getWgData().scopes_data);
    }

    @Override
    public ScopedSessionAttributes getScopedSessionAttributes() throws IOException {
        String scopesData = m_session.getWgData().scopes_data;
        // Empty scopes data gives null without parsing; any other value is deserialized anew on
        // each call, and the IOException from deserialize passes through.
        return StringUtils.isEmpty(scopesData) ? null : ScopedSessionAttributes.deserialize(scopesData);
    }

    /**
     * Writes the data back without limiting the size of the viz data.
     */
    @Override
    public void update() {
        // Long.MAX_VALUE works as no limit, because no character count can exceed it.
        update(Long.MAX_VALUE);
    }

    @Override
    public void update(long maxCharsOfVizqlSharedData) {
        m_session.update(maxCharsOfVizqlSharedData);
    }

    @Override
    public long getSecondsUntilExpiration() {
        return m_session.getSecondsUntilExpiration();
    }

    @Override
    public Object getStructuralObject() {
        // Returns the live entity, not a copy, so changes made through it show up in this
        // session's getters.
        return m_session;
    }
}
