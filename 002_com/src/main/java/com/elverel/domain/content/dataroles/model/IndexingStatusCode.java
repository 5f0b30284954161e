/*
 * States of field concept indexing, covering pending, in progress, failed, failed with retry
 * pending, complete and unsupported, convertible from a name or an integer code.
 */
package com.elverel.domain.content.dataroles.model;

public enum IndexingStatusCode {
    INDEXING_STATUS_UNSPECIFIED,
    INDEXING_IN_PROGRESS,
    INDEXING_PENDING,
    INDEXING_FAILED_RETRY_PENDING,
    INDEXING_FAILED,
    INDEXING_COMPLETE,
    INDEXING_UNSUPPORTED;

    public String value() {
        return name();
    }

    public static IndexingStatusCode fromValue(String v) {
        return valueOf(v);
    }

    /**
     * Codes 0 to 6 map to constants in declaration order, so 3 gives INDEXING_FAILED_RETRY_PENDING
     * and 5 INDEXING_COMPLETE; null yields null and other numbers throw IllegalArgumentException.
     */
    public static IndexingStatusCode valueOf(Integer value ) {
        if (value == null) {
            return null;
        }
        else {
            switch(value) {
                case 0: return INDEXING_STATUS_UNSPECIFIED;
                case 1: return INDEXING_IN_PROGRESS;
                case 2: return INDEXING_PENDING;
                case 3: return INDEXING_FAILED_RETRY_PENDING;
                case 4: return INDEXING_FAILED;
                case 5: return INDEXING_COMPLETE;
                case 6: return INDEXING_UNSUPPORTED;
                default: throw new IllegalArgumentException("unrecognized indexing status code");
            }
        }
    }
}
