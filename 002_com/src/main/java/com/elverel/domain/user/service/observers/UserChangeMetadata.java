/*
 * Records one site-user change for observers: created() fixes the action type to CREATE, the
 * chained setters add the actor and new user state, and the getters hand nullable fields out as
 * Optionals.
 */
package com.elverel.domain.user.service.observers;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.auth.SiteUserAuthSetting;

import java.util.Optional;

/**
 * Describes one change of a site user; made with created() and filled with the setters.
 */
public class UserChangeMetadata implements IUserChangeMetadata {
    /**
     * Final and set only by the private constructor, so a metadata object never changes its action
     * type.
     */
    private final UserChangeTypes m_actionType;
    private IAuthenticatedUser m_actor;
    private IUser m_oldUserState;
    private IUser m_newUserState;
    private SiteUserAuthSetting m_authSetting;

    private UserChangeMetadata(UserChangeTypes actionType) {
        m_actionType = actionType;
    }

    /**
     * Metadata of a user that was created.
     */
    public static UserChangeMetadata created() {
        return new UserChangeMetadata(UserChangeTypes.CREATE);
    }

    /**
     * Returns this so calls chain, as in created().setActor(actor).setNewUserState(user).
     */
    public UserChangeMetadata setActor(IAuthenticatedUser actor) {
        m_actor = actor;
        return this;
    }

    public UserChangeMetadata setNewUserState(IUser newUserState) {
        m_newUserState = newUserState;
        return this;
    }

    @Override
    public UserChangeTypes getActionType() {
        return m_actionType;
    }

    @Override
    public IAuthenticatedUser getActor() {
        return m_actor;
    }

    @Override
    public Optional<IUser> getOldUserState() {
        // An unset field gives Optional.empty() rather than null.
        return Optional.ofNullable(m_oldUserState);
    }

    @Override
    public Optional<IUser> getNewUserState() {
        return Optional.ofNullable(m_newUserState);
    }

    @Override
    public Optional<SiteUserAuthSetting> getAuthSetting() {
        return Optional.ofNullable(m_authSetting);
    }

    @Override
    public String toString() {
        // Prefers the new state; if it is null the old state's id is printed, and if both are null
        // the text shows user=null.
        IUser user = m_newUserState != null ? m_newUserState : m_oldUserState;
        return "UserChange{" + m_actionType + ", user=" + (user == null ? null : user.getId())
            + ", actor=" + (m_actor == null ? null : m_actor.getUserId()) + "}";
    }
}
