/*
 * Contract for a per-content-type publisher: given the run context, one bundle item and a lookup
 * for the results of items it depends on, it publishes the item and returns its result.
 */
package com.elverel.domain.publishing.bundles.interfaces;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.publishing.bundles.PublishBundlesContext;

public interface IPublishAction {

    ContentType getSupportedContentType();

    IPublishActionResult publish(
            final PublishBundlesContext context,
            final IBundleContent bundleContent,
            final IDependencyInfoProvider dependencyInfoProvider) throws Exception;

    /**
     * Gives access to the publish results of a content item's dependencies.
     */
    interface IDependencyInfoProvider {
        IPublishActionResult getDependencyPublishResultFor(final String dependencyId);
    }
}
