package com.elverel.domain.siteinvitenotifications;

import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;

/**
 * Site Invite Email Builder Factory interface.
 */
public interface ISiteInviteEmailBuilderFactory {
    /**
     * Creates a email builder for the SiteInvite notification.
     * @param site the site to which the user invited
     * @param invitedUser  Invited user
     * @param inviterUser user invites on site.
     * @return The builder to the email
     */
    ISiteInviteEmailBuilder createBuilder(ISite site, IUser invitedUser, IAuthenticatedUser inviterUser);
}
