package com.elverel.domain.publishing.bundles.interfaces;

import java.util.List;

/**
 * Represents an abstraction of a bundle manifest
 */
public interface IBundleManifest {

    /**
     * Gets the bundle id that this manifest corresponds to.
     * @return A string with the bundle ID.
     */
    String getBundleId();

    /**
     * Gets the content items for the bundle.
     * @return A list of {@link IBundleContent}
     */
    List<IBundleContent> getContentItems();
}
