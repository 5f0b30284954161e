package com.elverel.domain.session;

import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.session.entity.Session;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.ISession;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

/**
 * Resolves the users of a session, as the service process user.
 */
public class SessionUtil {
    private final IAuthorizationService m_authorizationService;
    private final IUserService m_userService;

    public SessionUtil(IAuthorizationService authorizationService, IUserService userService) {
        m_authorizationService = authorizationService;
        m_userService = userService;
    }

    /**
     * The user with the given id, or null when there is none.
     */
    public IUser getUserForId(IAuthenticatedUser serviceProcessUser, Integer userId) {
        return userId == null ? null
            : CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(serviceProcessUser, userId));
    }

    /**
     * The user who started a session of the given user: the user itself when the id is null or
     * the user's own.
     */
    public IUser getUserForId(IAuthenticatedUser serviceProcessUser, IUser user, Integer initiatingUserId) {
        if (initiatingUserId == null || (user != null && user.getId() == initiatingUserId)) {
            return user;
        }
        return getUserForId(serviceProcessUser, initiatingUserId);
    }

    /**
     * The session with its users, or null when the session has no user. Must run where the
     * users' site can be read.
     */
    public ISession getISessionRequiresSiteContext(Session session) {
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        IUser user = getUserForId(serviceProcessUser, session.getUserId());
        if (user == null) {
            return null;
        }
        IUser initiatingUser = getUserForId(serviceProcessUser, user, session.getInitiatingUserId());
        return SessionImpl.getISession(session, user, initiatingUser);
    }
}
