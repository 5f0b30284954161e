package com.elverel.domain.publishing.bundles.interfaces;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;

/**
 * Schedules extract refreshes for published content of a supported type.
 */
public interface IExtractAction {
    ContentType getSupportedContentType();

    /**
     * Both shown implementations return false and schedule nothing when the extract operation is
     * not allowed.
     */
    boolean scheduleExtractForContent(final IAuthenticatedUser authUser, final IPublishActionResult publishedContent);
}
