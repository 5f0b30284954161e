package com.vallalor.utils.preconditions;

/**
 * Checks of arguments; a failed check throws {@link IllegalArgumentException}, naming the argument.
 */
public final class ObjectPreconditions {

    private ObjectPreconditions() {
    }

    public static <T> T requireNotNull(T value) {
        return requireNotNull(value, "argument");
    }

    public static <T> T requireNotNull(T value, String name) {
        return requireNotNull(value, name, "must not be null");
    }

    /** @param message what is wrong with the argument if it is null */
    public static <T> T requireNotNull(T value, String name, String message) {
        if (value == null) {
            throw new IllegalArgumentException(name + " " + message);
        }
        return value;
    }

    public static void requireTrue(boolean condition) {
        requireTrue(condition, "argument");
    }

    public static void requireTrue(boolean condition, String name) {
        requireTrue(condition, name, "is not valid");
    }

    /** @param message what is wrong with the argument if the condition does not hold */
    public static void requireTrue(boolean condition, String name, String message) {
        if (!condition) {
            throw new IllegalArgumentException(name + " " + message);
        }
    }

    public static void requireFalse(boolean condition) {
        requireTrue(!condition);
    }
}
