package com.elverel.domain.publishing.bundles.interfaces;

/**
 * Maps manifest ids to parsed IBundleManifest instances. isValidManifestId lets callers check an
 * id before attempting a fetch.
 */
public interface IManifestProvider {

    /**
     * Checks if a manifest id is a valid one.
     * @param manifestId the identifier of a {@link IBundleManifest}
     * @return true if a valid manifest, false otherwise.
     */
    boolean isValidManifestId(final String manifestId);

    /**
     * Validates the existence of the manifest that corresponds to the manifest identifier.
     * If a manifest is found, it tries to parse it and maps it to an {@link IBundleManifest}
     * instance.
     * @param manifestId unique identifier of a manifest file
     * @return the {@link IBundleManifest} for the given identifier.
     */
    IBundleManifest fetchManifestFor(final String manifestId);
}
