package com.elverel.domain.content.publishedconnections;

/**
 * Represents properties of a published connection table revision that are common across all revision types:
 * <ul>
 * <li>{@link RevisionType#INFLIGHT}</li>
 * <li>{@link RevisionType#ACTIVE}</li>
 * <li>{@link RevisionType#HISTORICAL}</li>
 * </ul>
 */
public interface IPublishedConnectionTableCommonRevisionProperties {
    /**
     * Get the physical source of this table.
     * The return value of subsequent calls to {@link #getPhysicalSource()}
     * may be different but are guaranteed to be polymorphic, e.g. each call will either return a {@link ITablePhysicalIdentifier}
     * or a {@link IQuery} but never both, depending on how the table was created.
     *
     * @return the physical source for the table
     */
    IPhysicalSource getPhysicalSource();

}
