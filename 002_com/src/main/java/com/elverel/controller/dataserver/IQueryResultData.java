package com.elverel.controller.dataserver;

/**
 * IQueryResultData provides API level data access to underlying query result
 * data. This serves as façade decoupling from particular representations
 * beyond the 'has content' & 'byte representation' aspects.
 *
 */
public interface IQueryResultData extends AutoCloseable {
    /**
     * Being AutoCloseable, an instance should be closed once its results have been read.
     */
    boolean hasResults();

    byte[] bytes();
}
