/*
 * Declares one operation, trainSite, which takes a remote site.
 */
package com.elverel.domain.content.recommendations;

import com.elverel.recommendations.remote.interfaces.site.IRemoteSite;

public interface IRecommendationsTrainerService {

    void trainSite(IRemoteSite site);

}
