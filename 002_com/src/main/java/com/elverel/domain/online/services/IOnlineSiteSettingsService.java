/*
 * Declares one lookup that returns settings metadata for a given authenticated user and site.
 */
package com.elverel.domain.online.services;

import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;

public interface IOnlineSiteSettingsService
{
    OnlineSiteSettingsMetadata getMetadata(IAuthenticatedUser authenticatedUser, ISite site);
}
