/*
 * Sends notifications for the mentions in a comment on behalf of a user.
 */
package com.elverel.domain.mentions.notifications;

import com.elverel.domain.commenting.IComment;
import com.elverel.domain.user.IAuthenticatedUser;

public interface IMentionNotifier {
    void notify(final IAuthenticatedUser authUser, final IComment comment);
}
