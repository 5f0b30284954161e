/*
 * Rejects an extract operation while the existing content item still has an extract creation
 * pending. It throws a concurrent-update publishing exception with error code
 * CONCURRENT_EXTRACT_CREATION, built from the supplied metrics and language.
 */
package com.elverel.domain.publishing.extracts.validation;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.extracts.IContentItemWithExtracts;
import com.elverel.domain.content.publishing.Metrics;
import com.elverel.domain.content.publishing.PublishingErrorCode;
import com.elverel.domain.content.publishing.PublishingExceptionFactory;
import com.elverel.domain.exception.PublishingException;

import java.util.Optional;

public class ConcurrentExtractTaskChecker {

    public static <T extends IContentItemWithExtracts> void verifyNoActiveExtractCreationJob(Metrics metrics, Optional<T> existingContent,
                                                                                             LanguageCode languageCode,
                                                                                             PublishingExceptionFactory publishingExceptionFactory) throws PublishingException {
        // An empty Optional means there is no existing item, so nothing can conflict and the
        // method returns normally, as it also does when creation is not pending.
        if (existingContent.isPresent() && existingContent.get().isExtractCreationPending()) {
            throw publishingExceptionFactory.buildPublishingConcurrentUpdateException(
                    PublishingErrorCode.CONCURRENT_EXTRACT_CREATION, metrics, languageCode);
        }
    }

}
