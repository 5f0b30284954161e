package com.elverel.tdfs.common;

/**
 * Whether a folder list names every folder of its type (FULL) or only recent ones (PARTIAL).
 */
public enum ListType {
    FULL,
    PARTIAL
}
