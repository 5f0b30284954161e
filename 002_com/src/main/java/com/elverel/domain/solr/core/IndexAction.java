package com.elverel.domain.solr.core;

/**
 * Kind of indexing operation: a plain index or a synchronization.
 */
public enum IndexAction {
    /**
     * The lowercase spellings are exactly what name() and valueOf use.
     */
    index,
    synchronize
}
