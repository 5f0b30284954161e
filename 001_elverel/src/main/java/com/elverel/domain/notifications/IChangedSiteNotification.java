/*
 * Declares callbacks for site creation, update and deletion, each naming the acting user; an
 * update carries both the previous and the updated site.
 */
package com.elverel.domain.notifications;

import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;

/**
 * Interface for raising notifications about changes to sites.
 */
public interface IChangedSiteNotification {
    void siteCreated(IAuthenticatedUser user, ISite createdSite);

    void siteUpdated(IAuthenticatedUser user, ISite previousSite, ISite updatedSite);

    void siteDeleted(IAuthenticatedUser user, ISite deletedSite);
}
