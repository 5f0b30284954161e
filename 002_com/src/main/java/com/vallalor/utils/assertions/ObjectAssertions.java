package com.vallalor.utils.assertions;

import com.vallalor.utils.validation.exceptions.InvalidInternalStateException;

/**
 * Checks of the program's own state; a failed check throws {@link InvalidInternalStateException}.
 */
public final class ObjectAssertions {

    private ObjectAssertions() {
    }

    public static <T> T assertNotNull(T value, String name) {
        if (value == null) {
            throw new InvalidInternalStateException(name + " must not be null");
        }
        return value;
    }

    /** @param message what is wrong with the named value if the condition does not hold */
    public static void assertTrue(boolean condition, String name, String message) {
        if (!condition) {
            throw new InvalidInternalStateException(name + " " + message);
        }
    }
}
