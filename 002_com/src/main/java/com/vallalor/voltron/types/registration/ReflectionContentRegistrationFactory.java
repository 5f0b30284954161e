package com.vallalor.voltron.types.registration;

/**
 * Builds {@link ReflectionContentRegistration}s.
 */
public final class ReflectionContentRegistrationFactory {

    private ReflectionContentRegistrationFactory() {
    }

    /** The content types of the interfaces of the given packages. */
    public static IContentRegistration create(String... packageNames) {
        return new ReflectionContentRegistration(packageNames);
    }
}
