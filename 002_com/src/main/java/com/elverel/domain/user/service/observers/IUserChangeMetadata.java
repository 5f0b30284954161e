package com.elverel.domain.user.service.observers;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.auth.SiteUserAuthSetting;

import java.util.Optional;

/**
 * Describes one change of a site user: the user before and after it, either of which may be
 * absent.
 */
public interface IUserChangeMetadata {

    UserChangeTypes getActionType();

    IAuthenticatedUser getActor();

    Optional<IUser> getOldUserState();

    Optional<IUser> getNewUserState();

    /** How the user signs in, when the change set it. */
    Optional<SiteUserAuthSetting> getAuthSetting();
}
