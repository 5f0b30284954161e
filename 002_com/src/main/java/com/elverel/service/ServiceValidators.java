package com.elverel.service;

import com.google.common.base.Preconditions;

import java.util.regex.Pattern;

/**
 * Checks of the names and versions that make up service and package directory names.
 */
public final class ServiceValidators {

    private static final Pattern PACKAGE_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9\\-]*");

    private ServiceValidators() {
    }

    /**
     * A service base name: a letter, then letters, digits and dashes (no '_' or '.', which
     * separate the parts of a service directory name).
     *
     * @throws IllegalArgumentException if the name is not valid
     */
    public static void validateBaseServiceName(String name) {
        ServiceIdentity.validateBaseName(name);
    }

    /**
     * A package name: a letter, then letters, digits and dashes.
     *
     * @throws IllegalArgumentException if the name is not valid
     */
    public static void validatePackageName(String name) {
        Preconditions.checkArgument(name != null && PACKAGE_NAME.matcher(name).matches(),
                "Invalid package name: '%s'", name);
    }

    /**
     * A version: a letter or digit, then letters, digits, dots and dashes.
     *
     * @throws IllegalArgumentException if the version is not valid
     */
    public static void validateVersionString(String version) {
        ServiceIdentity.validateVersion(version);
    }
}
