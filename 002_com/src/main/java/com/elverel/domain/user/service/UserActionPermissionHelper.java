package com.elverel.domain.user.service;

import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.entity.SystemUser;
import com.elverel.domain.user.entity.User;
import com.elverel.domain.user.exceptions.GuestModificationException;
import com.elverel.domain.user.exceptions.SelfModificationException;
import com.elverel.domain.user.exceptions.SystemAdminModificationException;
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

    /** The guest account is never changed by a user action. */
    public void verifyTargetUserIsNotGuest(SystemUser target) {
        if (target.isGuest()) {
            throw new GuestModificationException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "The guest user may not be modified");
        }
    }

    public void verifyTargetUserIsNotGuest(User target) {
        verifyTargetUserIsNotGuest(target.getSystemUser());
    }

    /** A system administrator's site user is not changed through a site user action. */
    public void verifyTargetUserIsNotSystemAdmin(User target) {
        if (target.getSystemUser().isSystemAdmin()) {
            throw new SystemAdminModificationException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "A system administrator may not be modified by this action: " + target.getSystemUser().getName());
        }
    }

    /** An actor does not change their own site user through a user action. */
    public void verifyTargetUserIsNotSelf(IAuthenticatedUser actor, User target) {
        if (actor.getUser() != null && target.getId() != null && target.getId().intValue() == actor.getUser().getId()) {
            throw new SelfModificationException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + actor.getName() + " may not modify themselves by this action");
        }
    }
}
