package com.elverel.domain.content.publishedconnections;

/**
 * Represents a logical query in a published connection table
 */
public interface IQuery extends IPhysicalSource {
    /**
     * This is the query text used as the table's physical source. A source is either this or an
     * ITablePhysicalIdentifier, never both.
     */
    String getQuery();
}
