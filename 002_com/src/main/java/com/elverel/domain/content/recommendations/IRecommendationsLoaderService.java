/*
 * Declares one operation, loadSite, which takes a remote site.
 */
package com.elverel.domain.content.recommendations;

import com.elverel.recommendations.remote.interfaces.site.IRemoteSite;

public interface IRecommendationsLoaderService {

    void loadSite(IRemoteSite site);

}
