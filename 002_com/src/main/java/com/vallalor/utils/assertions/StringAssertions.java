package com.vallalor.utils.assertions;

import com.vallalor.utils.validation.exceptions.InvalidInternalStateException;

/**
 * Checks of strings of the program's own state; a failed check throws
 * {@link InvalidInternalStateException}.
 */
public final class StringAssertions {

    private StringAssertions() {
    }

    public static String assertNotNullOrBlank(String value, String name) {
        if (value == null || value.trim().isEmpty()) {
            throw new InvalidInternalStateException(name + " must not be null or blank");
        }
        return value;
    }
}
