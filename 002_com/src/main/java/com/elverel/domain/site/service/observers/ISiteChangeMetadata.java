package com.elverel.domain.site.service.observers;

import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Optional;

/**
 * Describes one change of a site: the site before and after it, either of which may be absent.
 */
public interface ISiteChangeMetadata {

    SiteChangeTypes getActionType();

    IAuthenticatedUser getActor();

    Optional<ISite> getOldSiteState();

    Optional<ISite> getNewSiteState();
}
