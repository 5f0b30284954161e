/*
 * Contract for sending a notification about a named share, given the acting authenticated user and
 * the share action parameters.
 */
package com.elverel.domain.content.sharing.notifications;

import com.elverel.domain.content.sharing.SharingContentActionParameters;
import com.elverel.domain.user.IAuthenticatedUser;

public interface INamedSharingNotifier {
    public void notify(IAuthenticatedUser authUser, SharingContentActionParameters shareSuccess);
}
