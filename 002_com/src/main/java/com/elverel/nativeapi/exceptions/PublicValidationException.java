/*
 * Signals that a workbook failed the engine's checks for public use, recording a refusal reason
 * that is never null.
 */
package com.elverel.nativeapi.exceptions;

import com.elverel.nativeapi.error.IErrorInfo;

/**
 * A workbook failed the engine's checks for public (broadcast) use.
 */
public class PublicValidationException extends TableauException {
    private static final long serialVersionUID = 1L;

    /**
     * Why the workbook was refused.
     */
    public enum Type {
        Unknown,
        NotAnArchive,
        NoExtract,
        ExtractNotActive,
        RowLimitExceeded,
        SizeLimitExceeded,
        ContainsUserFilter,
        ContainsCustomSQL,
        ContainsCube,
        ContainsExtSvcScript
    }

    private final Type m_type;

    public PublicValidationException(String message, Type type) {
        this(message, null, type);
    }

    public PublicValidationException(String message, IErrorInfo errorInfo, Type type) {
        super(message, errorInfo);
        // A null reason falls back to Unknown, so getType never returns null. The two-argument
        // constructor passes no error info.
        m_type = (type == null) ? Type.Unknown : type;
    }

    public Type getType() {
        return m_type;
    }
}
