package com.elverel.domain.publishing.workbook.validation;

/**
 * When the thumbnails of a published workbook's views are made: during the publish, or afterwards
 * by a background job.
 */
public enum ThumbnailCreationStrategy {
    SYNCHRONOUS,
    ASYNCHRONOUS
}
