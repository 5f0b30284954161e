/*
 * Marker interface that binds the generic publishing workflow to bundle types: bundle params,
 * bundle context, authenticated user, language code and container params. It adds no methods of
 * its own.
 */
package com.elverel.domain.publishing.bundles.interfaces;

import com.vallalor.publishing.orchestration.api.IPublishingWorkflow;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.publishing.bundles.PublishBundlesContext;
import com.elverel.domain.publishing.bundles.PublishBundlesParams;
import com.elverel.domain.user.IAuthenticatedUser;

public interface IPublishBundlesAction extends
        IPublishingWorkflow<PublishBundlesParams, PublishBundlesContext, IAuthenticatedUser, LanguageCode, IContainerParams> {
}
