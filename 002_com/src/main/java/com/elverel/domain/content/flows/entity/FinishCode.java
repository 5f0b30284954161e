package com.elverel.domain.content.flows.entity;

/**
 * Enum defining the flow finish code
 */
public enum FinishCode {
    Success (0, "Success"),
    Failure (1, "Failure"),
    Cancelled (2, "Cancelled");

    /**
     * These ints are what fromIntValue maps back to constants. A new constant needs a matching
     * case there, or reading its value back will throw.
     */
    private final int m_finishCode;
    private final String m_finishCodeName;

    FinishCode(int finishCode, String finishCodeName)
    {
        m_finishCode = finishCode;
        m_finishCodeName = finishCodeName;
    }

    /**
     * Get the finish code value
     *
     * @return The finish code value
     */
    public int getValue()
    {
        return m_finishCode;
    }

    /**
     * Gets the finish code name
     *
     * @return The finish code name
     */
    public String getName()
    {
        return m_finishCodeName;
    }

    /**
     * Returns the finish code enum value given an integer value
     *
     * @param val The int value
     *
     * @return The finish code enum value
     */
    public static FinishCode fromIntValue(int val)
    {
        switch (val)
        {
            case 0:
                return Success;
            case 1:
                return Failure;
            case 2:
                return Cancelled;
            default:
                // Any value outside 0 to 2 throws instead of returning null. Callers must handle
                // IllegalArgumentException for unknown stored codes.
                throw new IllegalArgumentException("Unsupported finish code: " + val);
        }
    }
}
