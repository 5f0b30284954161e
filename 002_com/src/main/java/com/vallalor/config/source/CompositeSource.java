/*
 * Combines configuration sources into one. getValue asks each source in list order and returns the
 * first present value, so an earlier source overrides later ones key by key. The builder fixes
 * that order and leaves out any source it was not given.
 */
package com.vallalor.config.source;

import com.vallalor.config.IConfigSource;
import com.vallalor.config.source.launchdarkly.LaunchDarklySource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Asks its sources in turn (LaunchDarkly first, then the application's configuration) and takes the
 * first value found.
 */
public class CompositeSource implements IConfigSource {

    private final List<IConfigSource> m_sources;

    private CompositeSource(List<IConfigSource> sources) {
        m_sources = sources;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Optional<String> getValue(String key, Map<String, ?> scope) {
        for (IConfigSource source : m_sources) {
            // A source that knows the key but has no value for this scope returns empty, so the
            // lookup falls through to the next source.
            Optional<String> value = source.getValue(key, scope);
            if (value.isPresent()) {
                return value;
            }
        }
        // With no sources, or none holding the key, the default getBool and getInt overloads
        // return their defaults, and getInt(key) throws NoSuchElementException.
        return Optional.empty();
    }

    public static class Builder {
        private LaunchDarklySource m_ldSource;
        private AppConfigSource m_appConfigSource;

        /** The LaunchDarkly source, or null for none. */
        public Builder setLdSource(LaunchDarklySource ldSource) {
            m_ldSource = ldSource;
            return this;
        }

        public Builder setAppConfigSource(AppConfigSource appConfigSource) {
            m_appConfigSource = appConfigSource;
            return this;
        }

        public CompositeSource build() {
            // A new list is built on each call to build, and the order of the two checks below is
            // the lookup order.
            List<IConfigSource> sources = new ArrayList<>();
            if (m_ldSource != null) {
                sources.add(m_ldSource);
            }
            if (m_appConfigSource != null) {
                sources.add(m_appConfigSource);
            }
            return new CompositeSource(sources);
        }
    }
}
