package com.vallalor.utils.preconditions;

/**
 * Checks of collection arguments; a failed check throws {@link IllegalArgumentException}, naming
 * the argument.
 */
public final class IterablePreconditions {

    private IterablePreconditions() {
    }

    public static <T extends Iterable<?>> T requireNotNullOrEmpty(T value) {
        return requireNotNullOrEmpty(value, "argument");
    }

    public static <T extends Iterable<?>> T requireNotNullOrEmpty(T value, String name) {
        if (value == null || !value.iterator().hasNext()) {
            throw new IllegalArgumentException(name + " must not be null or empty");
        }
        return value;
    }
}
