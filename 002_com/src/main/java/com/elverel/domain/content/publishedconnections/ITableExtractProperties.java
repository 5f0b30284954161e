package com.elverel.domain.content.publishedconnections;

import java.time.Instant;

/**
 * Represents properties for a table extract
 */
public interface ITableExtractProperties {
    boolean isExtractValid();
    /**
     * This is an Instant, whereas IPublishedConnectionTable exposes its refresh time as a Date.
     */
    Instant getExtractUpdatedAt();
}
