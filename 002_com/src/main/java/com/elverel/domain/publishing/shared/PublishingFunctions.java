package com.elverel.domain.publishing.shared;

import java.util.Objects;

public final class PublishingFunctions {

    // Dots become underscores; everything other than word characters and hyphens is dropped.
    static String normalizeForUrl(String string) {
        // Null input throws NullPointerException with this message. Input made only of dropped
        // characters yields an empty string.
        Objects.requireNonNull(string, "string cannot be null.");
        return string.replace('.', '_')
            .replaceAll("[^\\w-]", "")
            .replaceAll("[\\x80-\\xff]", "");
    }
}
