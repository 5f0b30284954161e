package com.elverel.domain.publishing.bundles.interfaces;

import java.io.File;
import java.net.URI;

/**
 * Reads bundle resources by URI, either as text or as a temporary file. The text variant reports
 * failure with RuntimeException.
 */
public interface IContentLoader {

    /**
     * @param location the location to a text resource
     * @return the contents of the resource desired as a string or throws {@link RuntimeException} if a failure occurs.
     */
    String loadResourceAsString(final URI location);

    /**
     * @param location the location to a resource
     * @return a temporary file containing the contents of the resource.
     */
    File loadResourceAsFile(final URI location);
}
