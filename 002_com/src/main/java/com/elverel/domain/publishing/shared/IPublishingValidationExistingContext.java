/*
 * Read-only view of one publishing attempt: the overwrite flag, the expected revision, whether
 * existing content is believed present, and the details used to build localized errors.
 */
package com.elverel.domain.publishing.shared;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.publishing.Metrics;

public interface IPublishingValidationExistingContext
{
    LanguageCode getLanguageCode();

    Metrics getMetrics();

    boolean isOverwrite();

    String getRevision();

    boolean existingContentPresent();

    ContentType getContentType();

    String getExistingContentName();

    int getExistingContentId();
}
