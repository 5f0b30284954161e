package com.vallalor.core.config;

/**
 * Base of the application configurations: what every {@link IAppConfig} builds on its two lookups.
 * Subclasses supply {@link #getProperty(String, Class)} and {@link #getMatchingKeys(java.util.function.Predicate)}.
 */
public abstract class AppConfig implements IAppConfig {

    @Override
    public String toString() {
        return getClass().getSimpleName() + getMatchingKeys(k -> true);
    }
}
