package com.vallalor.extensions.grpc.interfaces.validation;

import java.util.UUID;

/**
 * Decides whether an extension at a given URL may load on a site, from the server's and the
 * site's extension settings.
 */
public interface IExtensionsValidationService {

    /**
     * What may happen to an extension that asks to load.
     */
    enum ExtensionsValidationStatus {
        /** Extensions are turned off on the server. */
        DISABLED_ON_SERVER,
        /** The URL is on the server's block list. */
        BLOCKED_BY_SERVER,
        /** Extensions are turned off on the site. */
        DISABLED_ON_SITE,
        /** The URL is not on the site's safe list and unlisted extensions are not allowed. */
        NOT_IN_SITE_SAFE_LIST,
        /** The URL is on the site's safe list but asks for more than the list allows. */
        VIOLATES_SAFE_LIST_PERMISSION,
        /** The extension may load once the user agrees. */
        PROMPT_USER,
        /** The extension may load. */
        LOAD
    }

    /**
     * The status of the extension at {@code url} on the site, for an extension that asks for full
     * data or not and that runs sandboxed or not.
     */
    ExtensionsValidationStatus validateExtension(UUID siteLuid, Integer siteId, String url,
                                                 boolean requireFullData, boolean isSandboxed);
}
