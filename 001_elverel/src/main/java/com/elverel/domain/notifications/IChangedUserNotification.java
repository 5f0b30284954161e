/*
 * Declares callbacks for user creation, update and deletion, each naming the acting user; an
 * update passes both the previous and the updated user.
 */
package com.elverel.domain.notifications;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;

import java.util.Collection;

/**
 * Interface for raising notifications about changes to users.
 */
public interface IChangedUserNotification {
    void userUpdated(IAuthenticatedUser user, IUser previousUser, IUser updatedUser);
    /**
     * Batch form of userUpdated that takes the previous and updated users as two collections.
     */
    void usersUpdated(IAuthenticatedUser user, Collection<IUser> previousUsers, Collection<IUser> updatedUsers);

    void userCreated(IAuthenticatedUser user, IUser createdUser);

    void userDeleted(IAuthenticatedUser user, IUser deletedUser);
}
