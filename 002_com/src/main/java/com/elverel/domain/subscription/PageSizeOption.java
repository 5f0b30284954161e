/*
 * Paper sizes for subscription output, each with a fixed numeric value from 0 to 14. fromString
 * parses user text into a constant, defaulting to LETTER.
 */
package com.elverel.domain.subscription;

import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.subscription.exceptions.SubscriptionErrorCode;

public enum PageSizeOption {
    /**
     * These values follow declaration order, so getOrdinalValue currently equals ordinal().
     * Reordering the constants would break that match but not the stored values.
     */
    LETTER (0),
    LEGAL (1),
    NOTE (2),
    FOLIO (3),
    TABLOID (4),
    LEDGER (5),
    STATEMENT (6),
    EXECUTIVE (7),
    A3 (8),
    A4 (9),
    A5 (10),
    B4 (11),
    B5 (12),
    QUARTO (13),
    UNSPECIFIED (14);

    private final Integer m_ordinal;

    PageSizeOption(Integer ordinal) {
        this.m_ordinal = ordinal;
    }

    public static PageSizeOption fromString(String pageSizeOptionString) {
        try {
            // Null or empty input gives LETTER.
            if (pageSizeOptionString == null || pageSizeOptionString.isEmpty()) {
                return LETTER;
            }
            // Upper-cases first, so "a4" gives A4 and "quarto" gives QUARTO.
            return PageSizeOption.valueOf(pageSizeOptionString.toUpperCase());
        } catch (IllegalArgumentException ex) {
            throw new InvalidParameterException(SubscriptionErrorCode.INVALID_PAGE_SIZE_OPTION,
                    "Unexpected page size option: " + pageSizeOptionString);
        }
    }

    public Integer getOrdinalValue() { return m_ordinal; }
}
