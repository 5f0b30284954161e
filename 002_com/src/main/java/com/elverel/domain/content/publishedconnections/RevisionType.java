package com.elverel.domain.content.publishedconnections;

/**
 * Represents revision type for a published connection table revision:
 * <ul>
 * <li>{@link RevisionType#INFLIGHT}</li>
 * <li>{@link RevisionType#ACTIVE}</li>
 * <li>{@link RevisionType#HISTORICAL}</li>
 * </ul>
 */
public enum RevisionType {
    /**
     * Reordering these constants changes their ordinal() values.
     */
    INFLIGHT, ACTIVE, HISTORICAL
}
