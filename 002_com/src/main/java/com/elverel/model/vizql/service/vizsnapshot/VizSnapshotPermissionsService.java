package com.elverel.model.vizql.service.vizsnapshot;

import com.google.common.base.Preconditions;
import com.elverel.domain.exceptions.InvalidSessionException;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.auth.ISession;
import com.elverel.model.vizql.service.session.IVizqlSessionService;
import com.elverel.model.vizql.util.State;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public final class VizSnapshotPermissionsService implements IVizSnapshotPermissionsService {
    private IVizqlSessionService m_vizqlSessionService;
    
    @Autowired
    public VizSnapshotPermissionsService(IVizqlSessionService vizqlSessionService) {
        // Fails at construction, with NullPointerException "sessionService", rather than on the
        // first validation call.
        this.m_vizqlSessionService = Preconditions.checkNotNull(vizqlSessionService, "sessionService");
    }

    /**
     * @throws InvalidSessionException if:
     *         - State: no session found or no session cookie found
     *         - Resolved session user is null
     *         - Resolved session user is a guest user
     */
    @Override
    public String validateUserWgSession() throws Exception {
        final String wgSessionCookie = State.getWgSessionCookie();
        // The cookie is not null-checked yet. When both the session and the cookie are missing,
        // the missing session is the one reported.
        final ISession wgSession = m_vizqlSessionService.resolveUserAndSession(wgSessionCookie);
        // Must run before getUser(): a null session would otherwise surface as a
        // NullPointerException instead of InvalidSessionException.
        validateSession(wgSession, wgSessionCookie);
        validateUser(wgSession.getUser());
        return wgSessionCookie;
    }
    
    /**
     * Check that the resolved session is valid
     * @param wgSession The resolved user session
     * @param wgSessionCookie The session cookie
     * @throws InvalidSessionException if the passed in parameters are null
     */
    private static void validateSession(ISession wgSession, String wgSessionCookie) {
        if (wgSession == null) {
            throw new InvalidSessionException("No session found in State.");
        }
        
        if (wgSessionCookie == null) {
            throw new InvalidSessionException("No session cookie found in State.");
        }
    }
    
    /**
     * Check that the resolved user is valid
     * 
     * @param user The resolved user
     * @throws InvalidSessionException if user is null or a guest
     */
    private static void validateUser(IUser user) {
        if (user == null) {
            throw new InvalidSessionException("User in session is null.");
        }
        
        // Checked after the null test, since isGuest() on a null user would throw
        // NullPointerException.
        if (user.isGuest()) {
            throw new InvalidSessionException("Guest users cannot create viz snapshot.");
        }
    }
}
