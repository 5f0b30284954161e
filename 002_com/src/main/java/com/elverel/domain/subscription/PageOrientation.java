/*
 * Page orientation for subscription output. Each constant carries a fixed numeric value, and
 * fromString turns user text into a constant, defaulting to PORTRAIT.
 */
package com.elverel.domain.subscription;

import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.subscription.exceptions.SubscriptionErrorCode;

public enum PageOrientation {
    /**
     * The stored values are 1 and 2, which differ from Java's ordinal() of 0 and 1.
     */
    PORTRAIT (1), LANDSCAPE (2);

    private final Integer m_ordinal;

    PageOrientation(Integer ordinal) {
        this.m_ordinal = ordinal;
    }

    public static PageOrientation fromString(String pageOrientationString) {
        try {
            // Null or empty input gives PORTRAIT instead of an error.
            if (pageOrientationString == null || pageOrientationString.isEmpty()) {
                return PORTRAIT;
            }
            // Upper-cases first, so "landscape" matches LANDSCAPE.
            return PageOrientation.valueOf(pageOrientationString.toUpperCase());
        } catch (IllegalArgumentException ex) {
            throw new InvalidParameterException(SubscriptionErrorCode.INVALID_PAGE_ORIENTATION,
                    "Unexpected page orientation: " + pageOrientationString);
        }
    }

    public Integer getOrdinalValue() { return m_ordinal; }
}
