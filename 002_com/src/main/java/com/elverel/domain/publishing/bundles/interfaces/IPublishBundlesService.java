package com.elverel.domain.publishing.bundles.interfaces;

import com.elverel.domain.publishing.PublishingJobModel;
import com.elverel.domain.publishing.bundles.PublishBundlesParams;
import com.elverel.domain.user.IAuthenticatedUser;

/**
 * Starts a bundle publish and returns its job model. By contract, failure of all or part of the
 * bundle is reported by throwing.
 */
public interface IPublishBundlesService {

    /**
     * Publishes a Bundle to Tableau Server.
     *
     * @param authenticatedUser The authenticated user.
     * @param publishBundlesParams The parameters to be used to publish the bundle.
     *
     * @throws Exception if all or parts of the bundle failed to be published.
     */
    PublishingJobModel publishBundlesAsync(
            final IAuthenticatedUser authenticatedUser,
            final PublishBundlesParams publishBundlesParams)
            throws Exception;
}
