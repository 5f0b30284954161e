/*
 * Holds cluster configuration as named sections. Each section is a ParameterizedConfigEntry whose
 * resolved value is itself a map from key to ParameterizedConfigEntry. A shared lookup therefore
 * resolves twice: first the 'shared' section, then the key inside it, both against an empty
 * override set. Apart from that lookup, its try variant, build() and the copying constructor, the
 * operations throw UnsupportedOperationException, either directly or through a call that does.
 */
package com.elverel.tabadmin.configuration;

import com.vallalor.crypto.util.IConfigurationCryptoProvider;
import com.elverel.tabadmin.configuration.overrides.ConfigOverrideParameter;
import com.elverel.tabadmin.configuration.overrides.ParameterizedConfigEntry;
import com.elverel.tabadmin.exceptions.ClusterConfigurationException;
import com.elverel.tabadmin.webapp.viewmodels.MultiLevelClusterConfigType;

import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

/**
 * Defines a two-layered representation of the configuration, made of named sections (such as
 * the shared section) that each hold their own config entries.
 */
final class MultiLevelClusterConfiguration implements IClusterConfiguration {
    /**
     * Section name whose resolved map answers every shared-value lookup.
     */
    private static final String SHARED_SECTION_KEY = "shared";

    /**
     * A HashMap, so section order is not kept here, unlike the builder's LinkedHashMap.
     */
    private final Map<String, ParameterizedConfigEntry<Map<String, ParameterizedConfigEntry<Object>>>> m_config = new HashMap<>();


    /**
     * Not supported for this representation.
     *
     * @param viewModel A MultiLevelClusterConfigType
     * @throws UnsupportedOperationException always
     */
    public static Set<String> getSharedConfigKeysWithNullValue(MultiLevelClusterConfigType viewModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    public <T> T getSharedValueWithoutOverrides(String key, Class<T> clazz) throws ClusterConfigurationException {
        ParameterizedConfigEntry<Map<String, ParameterizedConfigEntry<Object>>> sharedEntry = m_config.get(
                        SHARED_SECTION_KEY);
        if (sharedEntry == null) {
            throw new ClusterConfigurationException("No shared section present in config.");
        }
        // The section itself is resolved without overrides, so a shared section present only with
        // override parameters fails here.
        Optional<Map<String, ParameterizedConfigEntry<Object>>> sharedSection = sharedEntry.resolve(
                        Collections.<ConfigOverrideParameter> emptySet());
        if (!sharedSection.isPresent()) {
            throw new ClusterConfigurationException(
                            "No non-overridden shared section present in config.");
        }

        // The key is looked up in the resolved inner map, whose entries are not yet resolved.
        ParameterizedConfigEntry<Object> configEntry = sharedSection.get().get(key);
        if (configEntry == null) {
            throw new ClusterConfigurationException("No config entry exists (in shared section) for key: "
                            + key);
        }

        // The inner entry is also resolved without overrides, so both levels need an unoverridden
        // variant.
        Optional<Object> value = configEntry.resolve(Collections.<ConfigOverrideParameter> emptySet());
        if (!value.isPresent()) {
            throw new ClusterConfigurationException("No non-overridden entry exists for key: " + key);
        }

        return IClusterConfiguration.castConfigValue(clazz, value.get());
    }

    @Override
    public <T> Optional<T> tryGetSharedValueWithoutOverrides(String key, Class<T> clazz) {
        try {
            T value = getSharedValueWithoutOverrides(key, clazz);
            return Optional.of(value);
        } catch (ClusterConfigurationException cce) {
            return Optional.empty();
        }
    }

    @Override
    public int getTotalKeysCount() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Set<String> findDifferences(IClusterConfiguration updated, Set<String> ignoreKeys,
                    boolean ignoreOnlyMissing) {
        throw new UnsupportedOperationException();
    }

    @Override
    public IConfigurationSettings createResolvedConfiguration(Set<ConfigOverrideParameter> envParams) {
        throw new UnsupportedOperationException();
    }

    @Override
    public IConfigurationSettings createResolvedConfigurationIgnoringOverrides() {
        // Delegates to createResolvedConfiguration, which throws, so this throws too.
        return createResolvedConfiguration(Collections.<ConfigOverrideParameter> emptySet());
    }

    @Override
    public void write(Writer writer, IConfigurationCryptoProvider cryptoProvider) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Builder toBuilder() {
        throw new UnsupportedOperationException();
    }

    @Override
    public MultiLevelClusterConfigType convertToViewModel() {
        throw new UnsupportedOperationException();
    }

    /**
     * Each section entry is copied with pceMapCopier applied to its map value, so the inner values
     * get decrypted.
     */
    private MultiLevelClusterConfiguration(
                    Map<String, ParameterizedConfigEntry<Map<String, ParameterizedConfigEntry<Object>>>> config,
                    IConfigurationCryptoProvider cryptoProvider) {
        // Decrypt all values that need decrypting.
        config.forEach((k, v) ->
            m_config.put(k, v.getCopy(x -> pceMapCopier(x, cryptoProvider))));
    }

    /**
     * Builds a new HashMap of copied inner entries. Values are decrypted keyed by the inner key,
     * or copied unchanged when cryptoProvider is null.
     */
    private static Map<String, ParameterizedConfigEntry<Object>> pceMapCopier(
            Map<String, ParameterizedConfigEntry<Object>> pceMap,
            IConfigurationCryptoProvider cryptoProvider) {

        // Create a copy of the map
        Map<String, ParameterizedConfigEntry<Object>> pceMapCopy = new HashMap<>();

        // Build the copy, decrypting values when a crypto provider is given.
        pceMap.forEach((k, v) ->
            pceMapCopy.put(k, v.getCopy(y -> cryptoProvider == null
                    ? y
                    : cryptoProvider.decryptValueIfNecessary(k, y))));

        return pceMapCopy;
    }

    static class Builder extends ClusterConfigurationBuilder {
        private final Map<String, ParameterizedConfigEntry<Map<String, ParameterizedConfigEntry<Object>>>> m_config = new LinkedHashMap<>();

        @Override
        public Builder copy() {
            // new Builder() throws UnsupportedOperationException, so copy() ends here with that
            // exception.
            Builder builderCopy = new Builder();
            builderCopy.m_cryptoProvider = m_cryptoProvider;
            m_config.forEach((k, v) ->
                builderCopy.m_config.put(k, v.getCopy(l -> pceMapCopier(l, null))));
            return builderCopy;
        }

        @Override
        public <T> void addSharedValueWithoutOverrides(String key, T value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void removeSharedValueWithOverrides(String key) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void removeAllValues(String key) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Builder removeAllValuesForPredicate(Predicate<String> keyPredicate) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Builder upgrade(IConfigurationUpgrader upgrader) {
            throw new UnsupportedOperationException();
        }

        @Override
        public MultiLevelClusterConfiguration build() {
            // The builder's crypto provider goes to the constructor, which decrypts inner values
            // while copying.
            return new MultiLevelClusterConfiguration(m_config, m_cryptoProvider);
        }

        @Override
        public Set<String> getSharedKeys() {
            throw new UnsupportedOperationException();
        }

        @Override
        protected <T> Optional<T> getSharedValueWithoutOverrides(String key, Class<T> clazz) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void apply(String key, UnaryOperator<Object> operator) {
            throw new UnsupportedOperationException();
        }

        Builder() {
            throw new UnsupportedOperationException();
        }
    }
}
