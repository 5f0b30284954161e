/*
 * Static argument checks for strings that return the value on success and otherwise throw
 * IllegalArgumentException naming the argument.
 */
package com.vallalor.utils.preconditions;

/**
 * Checks of string arguments; a failed check throws {@link IllegalArgumentException}, naming the
 * argument.
 */
public final class StringPreconditions {

    private StringPreconditions() {
    }

    public static String requireNotNullOrEmpty(String value) {
        return requireNotNullOrEmpty(value, "argument");
    }

    public static String requireNotNullOrEmpty(String value, String name) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(name + " must not be null or empty");
        }
        return value;
    }

    public static String requireNotNullOrBlank(String value, String name) {
        // Blank means empty after trim, so "  " fails here but passes requireNotNullOrEmpty; trim
        // removes only characters up to U+0020.
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalArgumentException(name + " must not be null or blank");
        }
        return value;
    }

    /** A null value has no length to exceed and passes. */
    public static String requireMaxLength(String value, int maxLength, String name) {
        if (value != null && value.length() > maxLength) {
            throw new IllegalArgumentException(name + " must not be longer than " + maxLength + " characters");
        }
        return value;
    }

    public static String requireLengthInRange(String value, int minLength, int maxLength, String name) {
        ObjectPreconditions.requireNotNull(value, name);
        // Both bounds are inclusive: with minLength 3 and maxLength 5, "abc" and "abcde" pass
        // while "ab" fails; a null value fails earlier via requireNotNull.
        if (value.length() < minLength || value.length() > maxLength) {
            throw new IllegalArgumentException(name + " must be " + minLength + " to " + maxLength + " characters long");
        }
        return value;
    }
}
