/*
 * Error outcomes of field concept indexing, including a separate no-error constant, convertible
 * from a constant name or from an integer code in the range 0 to 11.
 */
package com.elverel.domain.content.dataroles.model;

public enum IndexingErrorCode {
    INDEXING_ERROR_UNSPECIFIED,
    /**
     * Distinct from the unspecified constant: code 1 maps here while code 0 maps to the
     * unspecified one.
     */
    INDEXING_NO_ERROR,
    INDEXING_INTERNAL_ERROR,
    INDEXING_CONNECTION_ERROR,
    INDEXING_INVALID_FIELD_ERROR,
    INDEXING_FIELD_NOT_FOUND_ERROR,
    INDEXING_CREDENTIALS_MISSING_ERROR,
    INDEXING_CREDENTIALS_INVALID_ERROR,
    INDEXING_USER_REFERENCE_ERROR,
    INDEXING_SLOW_PERFORMANCE_ERROR,
    INDEXING_PERMISSION_DENIED_ERROR,
    INDEXING_VALUE_LENGTH_EXCEEDED_ERROR;

    public String value() {
        return name();
    }

    /**
     * Uses the built-in name lookup, which throws IllegalArgumentException for an unknown name and
     * NullPointerException for null, unlike the Integer overload.
     */
    public static IndexingErrorCode fromValue(String v) {
        return valueOf(v);
    }

    /**
     * Codes follow declaration order, so 7 gives INDEXING_CREDENTIALS_INVALID_ERROR and 11 the
     * value-length constant; null returns null and any number outside 0 to 11 throws
     * IllegalArgumentException. Adding a constant needs a matching case here.
     */
    public static IndexingErrorCode valueOf(Integer value ) {
        if (value == null) {
            return null;
        }
        else {
            switch(value) {
                case 0: return INDEXING_ERROR_UNSPECIFIED;
                case 1: return INDEXING_NO_ERROR;
                case 2: return INDEXING_INTERNAL_ERROR;
                case 3: return INDEXING_CONNECTION_ERROR;
                case 4: return INDEXING_INVALID_FIELD_ERROR;
                case 5: return INDEXING_FIELD_NOT_FOUND_ERROR;
                case 6: return INDEXING_CREDENTIALS_MISSING_ERROR;
                case 7: return INDEXING_CREDENTIALS_INVALID_ERROR;
                case 8: return INDEXING_USER_REFERENCE_ERROR;
                case 9: return INDEXING_SLOW_PERFORMANCE_ERROR;
                case 10: return INDEXING_PERMISSION_DENIED_ERROR;
                case 11: return INDEXING_VALUE_LENGTH_EXCEEDED_ERROR;
                default: throw new IllegalArgumentException("unrecognized indexing error code");
            }
        }
    }
}
