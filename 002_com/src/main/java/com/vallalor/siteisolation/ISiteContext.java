package com.vallalor.siteisolation;

import java.util.Optional;

/**
 * The site that queries of the current work are isolated to.
 */
public interface ISiteContext {

    Optional<Integer> getSiteId();

    Optional<String> getSiteLuid();

    default boolean isSiteIdPresent() {
        return getSiteId().isPresent();
    }

    default boolean isSiteLuidPresent() {
        return getSiteLuid().isPresent();
    }
}
