package com.elverel.domain.nativeapi;

import java.util.Properties;

/**
 * Work done around the start of the native API: before it is initialized and after it has
 * started, with the properties it is started with. A hook that has nothing to do at a stage
 * leaves that method alone.
 */
public interface INativeApiStartupHook {

    default void runPreInitHook(Properties props) {
    }

    default void runPostStartHook(Properties props) {
    }
}
