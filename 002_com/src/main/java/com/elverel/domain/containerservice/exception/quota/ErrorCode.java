package com.elverel.domain.containerservice.exception.quota;

public enum ErrorCode
{
    /**
     * Each constant keeps a fixed number, and getValue() returns it unchanged, so editing a number
     * changes what callers receive.
     */
    CONTAINER_STORAGE_QUOTA_LIMIT_EXCEEDED(1607667353),
    SITE_STORAGE_QUOTA_LIMIT_EXCEEDED(492078607);
    
    private final int m_value;

    private ErrorCode(final int errorCodeValue)
    {
        m_value = errorCodeValue;
    }

    /**
     * Returns the error code value.
     * @return The internal enum value.
     */
    public int getValue()
    {
        return m_value;
    }
}
