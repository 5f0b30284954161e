package com.elverel.domain.siteinvitenotifications;

import com.elverel.domain.notifications.email.IEmail;

/**
 * Site Invite Email Builder Interface
 */
public interface ISiteInviteEmailBuilder {
    /**
     * Creates a SiteInvite email.
     *
     * @return An IEmail object
     */
    IEmail create();
}
