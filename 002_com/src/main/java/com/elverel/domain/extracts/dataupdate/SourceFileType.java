package com.elverel.domain.extracts.dataupdate;

/**
 * The format of a source data file of a data update.
 */
public enum SourceFileType {
    HYPER,
    PARQUET
}
