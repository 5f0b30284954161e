package com.elverel.domain.content.recommendations.datasources;

/**
 * Interface representing a table to which a field belongs.
 */
public interface IParsedTable
{
    /**
     * getName and getTable are separate accessors, and neither is derived from the other here.
     */
    String getName();
    String getType();
    String getTable();
    String getTextContents();
}
