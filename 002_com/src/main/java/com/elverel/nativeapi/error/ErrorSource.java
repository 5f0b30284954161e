package com.elverel.nativeapi.error;

/**
 * Where a native error comes from, as the native engine classifies it.
 */
public enum ErrorSource {
    NEEDS_CLASSIFICATION,
    CLIENT,
    SYSTEM,
    DATASOURCE,
    CONTENT,
    CONFIGURATION
}
