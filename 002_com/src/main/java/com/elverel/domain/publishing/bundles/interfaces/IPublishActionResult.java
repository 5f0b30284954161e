/*
 * Read-only view of one published bundle item, read for example by the extract actions when
 * scheduling refreshes.
 */
package com.elverel.domain.publishing.bundles.interfaces;

import com.elverel.domain.content.ContentType;

public interface IPublishActionResult {

    String getUniqueIdentifier();

    String getContentLuid();

    int getContentId();

    String getContentName();

    ContentType getContentType();

    String getRepositoryUrl();

    String getBundleId();
}
