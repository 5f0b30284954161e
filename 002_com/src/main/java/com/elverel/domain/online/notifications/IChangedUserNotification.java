package com.elverel.domain.online.notifications;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;

import java.util.Collection;

/**
 * Receives user lifecycle events. In the Zeus implementation, usersUpdated pairs users by id, so a
 * user missing from newUsers is reported with a null new user, and unmatched new users are
 * dropped.
 */
public interface IChangedUserNotification {
    /**
     * Send a client notification for a user creation event.
     *
     * @param actor The actor performing this modification.
     * @param newUser The newly created user.
     */
    public void userCreated(IAuthenticatedUser actor, IUser newUser);

    /**
     * Send a client notification for a user deletion event.
     *
     * @param actor The actor performing this modification.
     * @param oldUser The old user that was deleted.
     */
    public void userDeleted(IAuthenticatedUser actor, IUser oldUser);

    /**
     * Send a client notification for a user modification event.
     *
     * @param actor The actor performing this modification.
     * @param oldUser The user before it was modified.
     * @param newUser The user after it was modified.
     */
    public void userUpdated(IAuthenticatedUser actor, IUser oldUser, IUser newUser);

    /**
     * Send client notifications for multiple user modification events.
     *
     * @param actor The actor performing this modification.
     * @param oldUsers The collection of users before they were modified.
     * @param newUsers The collection of users after they were modified.
     */
    public void usersUpdated(
            IAuthenticatedUser actor,
            Collection<IUser> oldUsers,
            Collection<IUser> newUsers);
}
