package com.elverel.domain.authorization.notifications;

import com.elverel.domain.content.IAuthorizable;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;

/**
 * Service for sending out notifications when a user requests access to a content.
 */
public interface IRequestAccessNotifier {

    /**
     * The content whose permissions govern access can differ from the requested content, so both
     * are passed.
     */
    void notify(IAuthenticatedUser authUser, IUser requester, IUser granter, IAuthorizable requestedContent,
                IAuthorizable contentHoldingPermission);
}
