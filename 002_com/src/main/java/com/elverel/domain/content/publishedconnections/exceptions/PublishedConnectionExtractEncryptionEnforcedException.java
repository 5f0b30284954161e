/*
 * Reports that no extract can be created for a revision because of the site's extract encryption
 * mode, as an invalid-parameter error under PUBLISHED_CONNECTION_EXTRACT_ENCRYPTION_ENFORCED.
 */
package com.elverel.domain.content.publishedconnections.exceptions;

import com.elverel.domain.content.publishedconnections.exceptions.errorcodes.PublishedConnectionErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;

import java.util.UUID;

public class PublishedConnectionExtractEncryptionEnforcedException extends InvalidParameterException
{
    /**
     * The mode is a plain string inserted unchanged, so the message shows whatever text the caller
     * passes.
     */
    public PublishedConnectionExtractEncryptionEnforcedException(final UUID revisionLuid, final String siteExtractEncryptionMode)
    {
        super(PublishedConnectionErrorCode.PUBLISHED_CONNECTION_EXTRACT_ENCRYPTION_ENFORCED,
                String.format("Cannot create extract for revision %s because the site's extract encryption mode is: %s", revisionLuid, siteExtractEncryptionMode));
    }
}
