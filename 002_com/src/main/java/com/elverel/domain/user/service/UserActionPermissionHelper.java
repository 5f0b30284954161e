package com.elverel.domain.user.service;

import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.auth.ISession;
import com.elverel.domain.user.auth.WgSessionData;

import org.springframework.stereotype.Component;

/**
 * Checks that the acting user may perform a user action; each check throws
 * {@link PermissionDeniedException} naming the action when it may not.
 */
@Component
public class UserActionPermissionHelper {

    /**
     * Refuses an action to a session restricted to one site (a scoped session).
     */
    public void verifySessionIsNotSiteRestricted(IAuthenticatedUser actor, String action) {
        ISession session = actor.getSession();
        WgSessionData data = session == null ? null : session.getWgData();
        if (data != null && data.isSessionSiteRestricted) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "A site-restricted session may not " + action);
        }
    }

    /**
     * Lets a user change their own settings, and a system administrator anyone's.
     */
    public void verifyCanChangeUserSettings(IAuthenticatedUser actor, SystemUserId systemUserId, String action) {
        if (actor.isSystemAdmin()) {
            return;
        }
        SystemUserId actorSystemUserId = actor.getUser() == null || actor.getUser().getSystemUser() == null
            ? null : actor.getUser().getSystemUser().getSystemUserId();
        if (actorSystemUserId == null || !actorSystemUserId.equals(systemUserId)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + actor.getName() + " may not perform: " + action);
        }
    }

    public void verifyActorIsSystemAdmin(IAuthenticatedUser actor, String action) {
        if (!actor.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only a system administrator may perform: " + action);
        }
    }
}
