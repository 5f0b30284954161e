/*
 * Holds cluster configuration as one ordered map from each unparameterized key to a
 * ParameterizedConfigEntry that groups every raw variant of that key, with or without override
 * parameters. The nested Builder groups raw key/value content into those entries and lets callers
 * add, remove, rewrite and upgrade values. build() then copies its map into an instance,
 * decrypting values through the crypto provider when one is set. Instances resolve entries against
 * override parameters, diff against another flat configuration, and flatten back to raw keys for
 * YAML output (re-encrypting on write) or a view model. toBuilder() returns to the mutable form.
 */
package com.elverel.tabadmin.configuration;

import com.google.common.base.Preconditions;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;
import com.vallalor.crypto.util.IConfigurationCryptoProvider;
import com.elverel.tabadmin.configuration.overrides.ConfigOverrideParameter;
import com.elverel.tabadmin.configuration.overrides.ConfigOverrideParameterCollection;
import com.elverel.tabadmin.configuration.overrides.ParameterizedConfigEntry;
import com.elverel.tabadmin.exceptions.ClusterConfigurationException;
import com.elverel.tabadmin.util.YamlFile;
import com.elverel.tabadmin.webapp.viewmodels.FlatClusterConfigType;
import com.elverel.tabadmin.webapp.viewmodels.InnerConfigEntriesType;

import java.io.Writer;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Defines a flattened representation of the configuration. Parameterized keys are grouped
 * under their unparameterized key.
 */
final class FlatClusterConfiguration implements IClusterConfiguration {
    private static final Logger LOGGER = LoggerFactory.getLogger(FlatClusterConfiguration.class);

    /**
     * Keyed by unparameterized key. LinkedHashMap insertion order fixes the order of raw keys in
     * write() and convertToViewModel(). Only the private constructor fills it.
     */
    private final Map<String, ParameterizedConfigEntry<Object>> m_config = new LinkedHashMap<>();

    /**
     * Return a list of all shared config keys that have null as their value.
     *
     * @param viewModel A FlatClusterConfigType to search for null
     *        shared config keys
     * @return A set of config keys whose values are null
     */
    public static Set<String> getSharedConfigKeysWithNullValue(FlatClusterConfigType viewModel) {
        Set<String> keys = new HashSet<>();
        viewModel.getConfig().getEntries().forEach((k, v) -> {
            // A key counts as shared only when stripping its parameters leaves it unchanged, so
            // raw keys with override parameters are skipped even when their value is null.
            if (k.equals(ParameterizedConfigEntry.getUnparameterizedKey(k)) && v == null) {
                keys.add(k);
            }
        });
        return keys;
    }

    @Override
    public <T> T getSharedValueWithoutOverrides(String key, Class<T> clazz)
                    throws ClusterConfigurationException {

        ParameterizedConfigEntry<Object> configEntry = m_config.get(key);
        if (configEntry == null) {
            throw new ClusterConfigurationException("No config entry exists for key: " + key);
        }

        // Resolving against an empty parameter set selects the variant without overrides. An entry
        // that exists only with overrides yields empty and throws below.
        Optional<Object> value = configEntry.resolve(Collections.emptySet());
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
            // Only ClusterConfigurationException becomes empty, which covers a missing key or an
            // entry with only overridden variants. Any other exception propagates.
            return Optional.empty();
        }
    }

    @Override
    public int getTotalKeysCount() {
        // We can't rely on m_config.size(). We should count all the keys in all the parameterized
        // config entries.
        int count = 0;
        // Example: key a with raw keys a and a?role=x, plus key b with raw key b, counts 2 + 1 =
        // 3, while m_config.size() is 2.
        for (ParameterizedConfigEntry<Object> pce : m_config.values()) {
            Map<String, Object> rawEntries = pce.getRawEntries();
            count += rawEntries.size();
        }
        return count;
    }

    @Override
    public Set<String> findDifferences(IClusterConfiguration updated, Set<String> ignoreKeys,
                    boolean ignoreOnlyMissing) {
        // The loops below read the other instance's m_config directly, so only a flat
        // configuration is accepted. Any other type fails with IllegalArgumentException.
        Preconditions.checkArgument(updated instanceof FlatClusterConfiguration,
                        "The other instance should be of type FlatClusterConfiguration");
        FlatClusterConfiguration updatedConfig = (FlatClusterConfiguration) updated;
        Set<String> differences = new HashSet<>();

        // Find differences
        for (Map.Entry<String, ParameterizedConfigEntry<Object>> updatedConfigEntry : updatedConfig.m_config
                        .entrySet()) {
            // With ignoreOnlyMissing false, ignored keys are skipped for both added and changed
            // checks. With it true, ignoreKeys only suppresses keys missing from the updated
            // configuration (second loop).
            if (!ignoreOnlyMissing && ignoreKeys.contains(updatedConfigEntry.getKey())) {
                continue;
            }

            ParameterizedConfigEntry<Object> thisConfigEntry = m_config.get(updatedConfigEntry.getKey());
            if (thisConfigEntry == null) {
                LOGGER.debug("Extra config key {} in updated cluster configuration.",
                                updatedConfigEntry.getKey());
                differences.add(updatedConfigEntry.getKey());
                continue;
            }

            // Entries are compared whole with equals, and a difference is reported under the
            // unparameterized key.
            if (!thisConfigEntry.equals(updatedConfigEntry.getValue())) {
                LOGGER.debug("The config entry corresponding to {} has changed.", updatedConfigEntry.getKey());
                differences.add(updatedConfigEntry.getKey());
            }
        }

        // Find removed keys.
        for (Map.Entry<String, ParameterizedConfigEntry<Object>> thisConfigEntry : m_config.entrySet()) {
            ParameterizedConfigEntry<Object> updatedConfigEntry = updatedConfig.m_config
                            .get(thisConfigEntry.getKey());
            // ignoreKeys is honoured here whatever ignoreOnlyMissing is.
            if (updatedConfigEntry == null && !ignoreKeys.contains(thisConfigEntry.getKey())) {
                LOGGER.debug("Missing config key {} in updated cluster configuration.",
                                thisConfigEntry.getKey());
                differences.add(thisConfigEntry.getKey());
            }
        }

        // Holds unparameterized keys that were added, changed or removed in the updated
        // configuration.
        return differences;
    }

    @Override
    public IConfigurationSettings createResolvedConfiguration(Set<ConfigOverrideParameter> envParams) {
        IConfigurationSettings configurationSettings = ConfigurationSettingsImpl
                        .newConfigurationSettings();
        m_config.forEach((k, v) -> {
            // Keys whose entry resolves to empty for these parameters are left out of the settings
            // rather than stored.
            Optional<Object> resolvedValue = v.resolve(envParams);
            resolvedValue.ifPresent(rv -> configurationSettings.put(k, rv));
        });

        return configurationSettings;
    }

    @Override
    public IConfigurationSettings createResolvedConfigurationIgnoringOverrides() {
        // With no parameters, resolution picks only unoverridden values.
        return createResolvedConfiguration(Collections.<ConfigOverrideParameter> emptySet());
    }

    @Override
    public void write(Writer writer, IConfigurationCryptoProvider cryptoProvider) {
        ConfigurationCryptoHelper configurationCryptoHelper = new ConfigurationCryptoHelper(
                        cryptoProvider);

        Map<String, Object> rawContent = new LinkedHashMap<>();
        m_config.forEach((k, v) -> {
            Map<String, Object> rawEntries = v.getRawEntries();
            // Each raw variant is encrypted using the unparameterized key k. This matches the key
            // the constructor passes to decryptValueIfNecessary, so all variants of one key are
            // handled alike.
            rawEntries.forEach((rk, rv) -> rawContent.put(rk, configurationCryptoHelper.encrypt(k, rv)));
        });
        YamlFile.write(writer, rawContent);
    }

    @Override
    public Builder toBuilder() {
        Builder builder = new Builder();
        // Entries are copied with the identity operator, so the builder receives values as held
        // here (already decrypted). No crypto provider is set on the builder here.
        m_config.forEach((k, v) -> builder.m_config.put(k, v.getCopy(UnaryOperator.identity())));
        return builder;
    }

    @Override
    public FlatClusterConfigType convertToViewModel() {
        // The view model holds the raw (parameterized) keys and their values.
        Map<String, Object> rawContent = new LinkedHashMap<>();
        m_config.forEach((k, v) -> {
            Map<String, Object> rawEntries = v.getRawEntries();
            // Unlike write(), values go into the view model without encryption.
            rawEntries.forEach((rk, rv) -> rawContent.put(rk, rv));
        });

        InnerConfigEntriesType configEntries = new InnerConfigEntriesType();
        configEntries.setEntries(rawContent);

        FlatClusterConfigType viewModel = new FlatClusterConfigType();
        viewModel.setConfig(configEntries);
        return viewModel;
    }

    /**
     * Each value passes through decryptValueIfNecessary keyed by the unparameterized key. A null
     * provider copies values unchanged.
     */
    private FlatClusterConfiguration(Map<String, ParameterizedConfigEntry<Object>> config,
                    IConfigurationCryptoProvider cryptoProvider) {
        // Decrypt all values that need decrypting while copying each entry.
        config.forEach((k, v) -> m_config.put(k, v.getCopy(x -> cryptoProvider == null ? x
                        : cryptoProvider.decryptValueIfNecessary(k, x))));
    }

    /**
     * Mutable staging form keyed by unparameterized key. Mutators build a new
     * ParameterizedConfigEntry and put it back in place of the old one.
     */
    static class Builder extends ClusterConfigurationBuilder {
        private Map<String, ParameterizedConfigEntry<Object>> m_config;

        @Override
        public Builder copy() {
            Builder builderCopy = new Builder();
            builderCopy.m_cryptoProvider = m_cryptoProvider;
            // The crypto provider and every entry are carried over, so build() on the copy
            // decrypts the same way.
            m_config.forEach((k, v) -> builderCopy.m_config.put(k, v.getCopy(UnaryOperator.identity())));
            return builderCopy;
        }

        @Override
        public <T> void addSharedValueWithoutOverrides(String key, T value) {
            // A null value fails with NullPointerException before anything changes.
            Preconditions.checkNotNull(value);

            // A '?' in the key is only logged. The key is used exactly as given for lookup and
            // storage.
            if (key.contains("?")) {
                LOGGER.info("Adding parameterized key '{}'", key);
            }

            ParameterizedConfigEntry<Object> pce = m_config.get(key);
            ParameterizedConfigEntry.Builder<Object> pceBuilder;

            // An existing entry seeds the builder so its other variants are kept alongside the new
            // one.
            if (pce == null) {
                pceBuilder = new ParameterizedConfigEntry.Builder<>(key);
            } else {
                pceBuilder = new ParameterizedConfigEntry.Builder<>(pce);
            }

            // The value is added without override parameters, so we use an empty
            // ConfigOverrideParameterCollection
            pceBuilder.addEntry(new ConfigOverrideParameterCollection.Builder().build(), value);
            m_config.put(key, pceBuilder.build());
        }

        @Override
        public void removeSharedValueWithOverrides(String key) {
            // Example: 'a?role=x' splits into 'a' and 'role=x', while plain 'a' gives one element
            // and removes the unoverridden variant. Text after a second '?' is ignored.
            String[] splitKey = key.split("\\?");

            ParameterizedConfigEntry<Object> pce = m_config.get(splitKey[0]);
            if (pce == null) {
                LOGGER.info("Key '{}' not present, not attempting to remove", key);
                return;
            }

            ParameterizedConfigEntry.Builder<Object> pceBuilder = new ParameterizedConfigEntry.Builder<>(pce);
            if (splitKey.length == 1) {
                // No overrides specified, so pass in an empty collection.
                pceBuilder.removeEntry(new ConfigOverrideParameterCollection.Builder().build());
            } else {
                // Possibly an override, parse it as such.
                LOGGER.info("Removing parameterized key '{}'", key);
                // A null result means parsing failed, so nothing is removed from the entry.
                ConfigOverrideParameterCollection collection = parseOverrideParameters(splitKey[1]);
                if (collection != null) {
                    pceBuilder.removeEntry(collection);
                } else {
                    LOGGER.warn("Failed to parse '{}', not removing.", key);
                }
            }

            // The rebuilt entry replaces the old one even when parsing failed and nothing was
            // removed.
            m_config.put(splitKey[0], pceBuilder.build());
        }

        @Override
        public void removeAllValues(String key) {
            // All variants of a key share one map entry, so this drops every one of them at once.
            m_config.remove(key);
        }

        @Override
        public Builder removeAllValuesForPredicate(Predicate<String> keyPredicate) {
            // removeIf on the key set view removes from the map itself. The predicate sees only
            // unparameterized keys.
            m_config.keySet().removeIf(keyPredicate);
            return this;
        }

        @Override
        public Builder upgrade(IConfigurationUpgrader upgrader) {
            // The upgrader changes this builder in place; returning this allows chaining.
            upgrader.upgrade(this);
            return this;
        }

        @Override
        public FlatClusterConfiguration build() {
            // The constructor copies the map, so the builder can still be changed or built again
            // afterwards.
            return new FlatClusterConfiguration(m_config, m_cryptoProvider);
        }

        @Override
        public Set<String> getSharedKeys() {
            // Returns the live key set view, so removing from it removes entries from this
            // builder.
            return m_config.keySet();
        }

        @Override
        protected <T> Optional<T> getSharedValueWithoutOverrides(String key, Class<T> clazz) {
            ParameterizedConfigEntry<Object> pce = m_config.get(key);
            if (pce == null) {
                return Optional.empty();
            }

            // Empty when the key exists only with overridden variants, as well as when it is
            // absent.
            Optional<Object> existingValue = pce.resolve(Collections.<ConfigOverrideParameter> emptySet());
            return existingValue.map(o -> IClusterConfiguration.castConfigValue(clazz, o));
        }

        @Override
        public void apply(String key, UnaryOperator<Object> operator) {
            // A missing key is ignored. Otherwise the operator is applied to every raw variant,
            // overridden or not, and the entry is re-parsed from the updated raw map.
            m_config.computeIfPresent(key, (k, pce) -> {
                Map<String, Object> rawEntries = pce.getRawEntries();
                if (rawEntries == null || rawEntries.size() == 0) {
                    return pce;
                }

                for (String parameterizedKey : rawEntries.keySet()) {
                    rawEntries.put(parameterizedKey, operator.apply(rawEntries.get(parameterizedKey)));
                }

                ParameterizedConfigEntry<Object> updated = ParameterizedConfigEntry
                                .parse(rawEntries.entrySet());
                return updated;
            });
        }

        /**
         * Example: content {a: 1, a?role=x: 2, b: 3} groups into a -> [a, a?role=x] and b -> [b].
         * Each group is parsed into one entry, in first-seen order.
         */
        Builder(Map<String, Object> content) {
            // Group multiple entries corresponding to the same key together.
            ListMultimap<String, Map.Entry<String, Object>> multimap = LinkedListMultimap.create(content.size());
            for (Map.Entry<String, Object> configEntry : content.entrySet()) {
                String unparameterizedKey = ParameterizedConfigEntry.getUnparameterizedKey(configEntry
                                .getKey());
                if (configEntry != null) {
                    multimap.put(unparameterizedKey, configEntry);
                }
            }

            // multimap.size() counts every raw pair, so it is at least the number of groups.
            m_config = new LinkedHashMap<>(multimap.size());
            multimap.asMap().forEach((key, configEntries) -> {
                ParameterizedConfigEntry<Object> pce = ParameterizedConfigEntry.parse(configEntries);
                m_config.put(key, pce);
            });
        }

        private Builder() {
            m_config = new LinkedHashMap<>();
        }

        /**
         * Example: 'role=x, os=linux' adds a role override and a Linux OS override. Pairs without
         * exactly one '=' are skipped, and an os value other than windows or linux adds nothing.
         * An unknown type name makes the whole result null. Type names ignore case.
         */
        private ConfigOverrideParameterCollection parseOverrideParameters(String rawParams) {
            ConfigOverrideParameterCollection.Builder builder = new ConfigOverrideParameterCollection.Builder();

            // Parameters are comma-separated "type=value" pairs.
            String[] overrides = rawParams.split(",");
            for (String override : overrides) {
                // Only the whole pair is trimmed, so 'role = x' leaves 'role ' and is rejected as
                // an unknown type.
                String[] overrideSplit = override.trim().split("=");
                if (overrideSplit.length == 2) {
                    if ("service_name".equalsIgnoreCase(overrideSplit[0])) {
                        builder.addServiceOverride(overrideSplit[1]);
                    } else if ("role".equalsIgnoreCase(overrideSplit[0])) {
                        builder.addRoleOverride(overrideSplit[1]);
                    } else if ("os".equalsIgnoreCase(overrideSplit[0])) {
                        if ("windows".equalsIgnoreCase(overrideSplit[1]))
                        {
                            builder.addWindowsOSOverride();
                        } else if ("linux".equalsIgnoreCase(overrideSplit[1]))
                        {
                            builder.addLinuxOSOverride();
                        }
                    } else {
                        LOGGER.warn("Unknown parameter type: {}", overrideSplit[0]);
                        return null;
                    }
                }
            }

            return builder.build();
        }
    }
}
