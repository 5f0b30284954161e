package com.elverel.tabadmin.configuration;

import com.vallalor.crypto.util.IConfigurationCryptoProvider;
import com.elverel.tabadmin.exceptions.ClusterConfigurationException;
import com.elverel.tabadmin.util.YamlFile;
import com.elverel.tabadmin.webapp.viewmodels.ClusterConfigType;
import com.elverel.tabadmin.webapp.viewmodels.FlatClusterConfigType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for flat and multi-level cluster configuration builders. The factories choose a subclass
 * from content, a view model or a feature flag.
 */
public abstract class ClusterConfigurationBuilder {
    public static final String FEATURES_PER_SERVICE_CONFIG = "features.PerServiceConfig";
    private static Logger s_logger = LoggerFactory.getLogger(ClusterConfigurationBuilder.class);

    protected IConfigurationCryptoProvider m_cryptoProvider;

    public static ClusterConfigurationBuilder newBuilderFromFileContent(File file) {
        // The file is decoded as UTF-8, the same as in newBuilderFromRawData.
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return newBuilderFromReader(reader);
        } catch (IOException ioe) {
            String msg = "Error while building cluster configuration builder from file: " + file.getAbsolutePath();
            throw new ClusterConfigurationException(msg, ioe);
        }
    }

    public static ClusterConfigurationBuilder newBuilderFromRawData(byte[] data) {
        InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(data), StandardCharsets.UTF_8);
        return newBuilderFromReader(reader);
    }

    /**
     * The same reader goes to both parsers, so the multi-level attempt must leave it unread for
     * the flat fallback to see the content. The reader is not closed here; the caller owns it.
     */
    public static ClusterConfigurationBuilder newBuilderFromReader(Reader reader) {
        s_logger.debug("Try parsing config as multi-level configuration.");
        Optional<ClusterConfigurationBuilder> multiLevelClusterConfigurationBuilder = tryParseAsMultiLevelClusterConfig(reader);
        if (multiLevelClusterConfigurationBuilder.isPresent())
        {
            s_logger.debug("Successfully parsed config as multi-level configuration.");
            return multiLevelClusterConfigurationBuilder.get();
        }

        s_logger.debug("Failed to parse config as multi-level configuration. Trying as flat configuration.");
        Optional<ClusterConfigurationBuilder> flatClusterConfigurationBuilder = tryParseAsFlatClusterConfig(reader);
        if (flatClusterConfigurationBuilder.isPresent())
        {
            s_logger.debug("Successfully parsed config as flat configuration.");
            return flatClusterConfigurationBuilder.get();
        }

        // The flat parser's error is only written to the debug log, not attached here.
        throw new ClusterConfigurationException("Failed to parse cluster configuration as either flat or multi-level configuration.");
    }

    public static ClusterConfigurationBuilder newBuilderFromViewModel(ClusterConfigType viewModel) {
        if (viewModel instanceof FlatClusterConfigType)
        {
            // Only a flat view model seeds the builder with its entries. Any other type gets an
            // empty multi-level builder.
            return new FlatClusterConfiguration.Builder(((FlatClusterConfigType) viewModel).getConfig().getEntries());
        }
        return new MultiLevelClusterConfiguration.Builder();
    }

    public static ClusterConfigurationBuilder newBuilder(boolean isPerServiceConfigFeatureEnabled)
    {
        return isPerServiceConfigFeatureEnabled
            ? new MultiLevelClusterConfiguration.Builder()
            : new FlatClusterConfiguration.Builder(new HashMap<>());
    }

    public abstract ClusterConfigurationBuilder copy();

    /**
     * Add a configuration key-value pair to the shared section. This function WILL NOT override the values which
     * override the shared values in override sections.
     */
    public abstract <T> void addSharedValueWithoutOverrides(String key, T value);

    /**
     * Add a configuration key-value pair to the shared section if an existing value does not already exist. This
     * function WILL NOT override the values which override the shared values in override sections.
     */
    public <T> boolean addSharedValueWithoutOverridesIfAbsent(String key, Class<T> clazz, T value)
    {
        // Values that override the shared one in a section do not count as existing.
        final Optional<T> existingValue = getSharedValueWithoutOverrides(key, clazz);
        if (!existingValue.isPresent()) {
            s_logger.debug(String.format("No non-overridden shared value exists for key %s, adding value %s", key, value));
            addSharedValueWithoutOverrides(key, value);
            return true;
        } else {
            s_logger.debug(
                    String.format("Not updating non-overridden shared value for key %s, already set to %s", key, existingValue.get()));
            return false;
        }
    }

    /**
     * Merge the new values into the existing shared value for a string list value for a given key
     */
    public void mergeIntoSharedStringListValueWithoutOverrides(String key, Set<String> newValues)
    {
        // newValues is modified in place, so it must be mutable. Duplicates collapse, and the
        // joined order follows the set's iteration. For example, existing "a,b" plus {"c"} stores
        // a, b and c. An empty existing value adds an empty element.
        final Optional<String> existingValue = getSharedValueWithoutOverrides(key, String.class);

        if (existingValue.isPresent())
        {
            newValues.addAll(Arrays.asList(existingValue.get().split(",")));
        }

        addSharedValueWithoutOverrides(key, String.join(",", newValues));
    }

    public abstract void removeSharedValueWithOverrides(String key);

    /**
     * Remove key and all values if exists across sections
     */
    public abstract void removeAllValues(String key);

    /**
     * Remove keys and values matching predicate if exists across sections
     * @param predicate filter selecting the keys to remove
     */
    public abstract ClusterConfigurationBuilder removeAllValuesForPredicate(Predicate<String> predicate);

    public ClusterConfigurationBuilder addCryptoProvider(IConfigurationCryptoProvider cryptoProvider) {
        // Replaces any earlier provider and returns this for chaining.
        m_cryptoProvider = cryptoProvider;
        return this;
    }

    public abstract IClusterConfiguration build();

    public abstract Set<String> getSharedKeys();

    public abstract ClusterConfigurationBuilder upgrade(IConfigurationUpgrader upgrader);

    /**
     * @param key global key to apply the function to
     * @param function unary operator applied to the values of this key
     */
    public abstract void apply(String key, UnaryOperator<Object> function);

    protected abstract <T> Optional<T> getSharedValueWithoutOverrides(final String key, Class<T> clazz);

    private static Optional<ClusterConfigurationBuilder> tryParseAsFlatClusterConfig(Reader reader) {
        Map<String, Object> content;
        ClusterConfigurationBuilder clusterConfigurationBuilder;
        try {
            // Any exception becomes an empty result, so newBuilderFromReader raises its own error.
            content = YamlFile.loadWithNumbersAsLong(reader);
            clusterConfigurationBuilder = new FlatClusterConfiguration.Builder(content);
        } catch (Exception exp) {
            s_logger.debug("Error while reading flat configuration.", exp);
            return Optional.empty();
        }

        return Optional.of(clusterConfigurationBuilder);
    }

    private static Optional<ClusterConfigurationBuilder> tryParseAsMultiLevelClusterConfig(Reader reader) {
        // Multi-level parsing is not supported yet
        return Optional.empty();
    }
}
