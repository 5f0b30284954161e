package com.elverel.tabadmin.configuration;

import com.vallalor.crypto.util.IConfigurationCryptoProvider;
import com.elverel.tabadmin.configuration.overrides.ConfigOverrideParameter;
import com.elverel.tabadmin.exceptions.ClusterConfigurationException;
import com.elverel.tabadmin.webapp.viewmodels.ClusterConfigType;

import java.io.Writer;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;

/**
 * The configuration of a cluster: shared values, each with variants that override it for some
 * services, node roles or operating systems. Values are held decrypted; write encrypts them again.
 */
public interface IClusterConfiguration {

    /**
     * The value that applies everywhere, ignoring overriding variants.
     *
     * @throws ClusterConfigurationException when the key or its unconditioned value is missing,
     *         or the value does not convert to the type
     */
    <T> T getSharedValueWithoutOverrides(String key, Class<T> clazz) throws ClusterConfigurationException;

    /** Like getSharedValueWithoutOverrides, empty instead of throwing for a missing value. */
    <T> Optional<T> tryGetSharedValueWithoutOverrides(String key, Class<T> clazz);

    /** The number of raw keys, each variant of a key counted. */
    int getTotalKeysCount();

    /** The keys added, changed or removed in the updated configuration. */
    Set<String> findDifferences(IClusterConfiguration updated, Set<String> ignoreKeys, boolean ignoreOnlyMissing);

    /** The settings as they apply at a place with the given parameters. */
    IConfigurationSettings createResolvedConfiguration(Set<ConfigOverrideParameter> envParams);

    IConfigurationSettings createResolvedConfigurationIgnoringOverrides();

    void write(Writer writer, IConfigurationCryptoProvider cryptoProvider);

    ClusterConfigurationBuilder toBuilder();

    ClusterConfigType convertToViewModel();

    /**
     * The keys that differ between two configurations. With no current configuration every key
     * of the updated one (resolved without overrides) differs.
     */
    static Set<String> findDifferences(IClusterConfiguration current, IClusterConfiguration updated,
                                       Set<String> ignoreKeys, boolean ignoreOnlyMissing) {
        if (current == null) {
            return updated == null ? Collections.emptySet()
                : updated.createResolvedConfigurationIgnoringOverrides().keySet();
        }
        return current.findDifferences(updated, ignoreKeys, ignoreOnlyMissing);
    }

    /**
     * Converts a configuration value to the type asked for: the value itself when it is one,
     * else text, numbers and booleans are converted from each other's text form.
     *
     * @throws ClusterConfigurationException when the value does not convert
     */
    @SuppressWarnings("unchecked")
    static <T> T castConfigValue(Class<T> clazz, Object value) {
        if (value == null || clazz.isInstance(value)) {
            return (T) value;
        }
        String text = value.toString().trim();
        try {
            if (clazz == String.class) {
                return (T) value.toString();
            }
            if (clazz == Boolean.class) {
                if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
                    return (T) Boolean.valueOf(text);
                }
            } else if (clazz == Long.class) {
                return (T) (value instanceof Number ? Long.valueOf(((Number) value).longValue()) : Long.valueOf(text));
            } else if (clazz == Integer.class) {
                return (T) (value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : Integer.valueOf(text));
            } else if (clazz == Double.class) {
                return (T) (value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : Double.valueOf(text));
            }
        } catch (NumberFormatException e) {
            throw new ClusterConfigurationException("Value '" + value + "' is not a " + clazz.getSimpleName(), e);
        }
        throw new ClusterConfigurationException("Value '" + value + "' is not a " + clazz.getSimpleName());
    }
}
