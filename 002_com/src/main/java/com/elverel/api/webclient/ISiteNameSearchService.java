package com.elverel.api.webclient;

import com.elverel.api.webclient.viewmodels.SiteNameListViewModel;
import com.elverel.domain.user.IAuthenticatedUser;

/**
 * Finds the names of the sites a user can sign in to.
 */
public interface ISiteNameSearchService {

    SiteNameListViewModel getSiteNamesAcrossAllPods(IAuthenticatedUser user, PagingParams pagingParams,
                                                    FilterParams filterParams);
}
