/*
 * Keeps a Properties object of possibly encrypted values in step with a decrypted workgroup
 * configuration. For each key considered, a value missing from the config removes the property, a
 * new value is encrypted and stored, and an existing value is decrypted and compared so that it is
 * replaced only when the plaintext differs. The pattern-based updater collects matching config
 * keys and delegates to the name-based updater, which always adds a fixed set of common keys and
 * returns the keys it changed; getUpdatedProperties runs the same comparison without writing
 * anything. getReencryptedApplicationPropertiesFromFile loads a properties file and, only when it
 * already holds encrypted values, rebuilds it with each value passed through the crypto helper.
 */
package com.elverel.tabadmin.configuration;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.vallalor.crypto.util.IConfigurationCryptoProvider;
import com.elverel.files.PropertiesFile;
import com.elverel.tabadmin.util.CryptoPropertiesFile;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class ApplicationPropertiesUpdater
{
    public static final String APPLICATION_PROPERTIES = "application.properties";

    /**
     * Merged into the key set of every call to the four-argument updater, whatever names the
     * caller passes.
     */
    private static final Set<String> COMMON_PROPERTIES = ImmutableSet.of(
        "features.SecureSecretStorage",
        "crypto.configuration.active_key_algorithm",
        "crypto.configuration.active_key_id",
        "crypto.configuration.active_key_value",
        "crypto.master.active_key_algorithm",
        "crypto.master.active_key_id",
        "service.keystores.dir");

    /**
     * Updates the application properties for the relevant key names and for all config keys matching one of the
     * relevant key patterns.
     * @return The set of keys which were changed in the application properties file
     */
    public static Set<String> updateApplicationProperties(
            IConfigurationSettings decryptedWorkgroupConfig,
            Properties encryptedApplicationProperties,
            IConfigurationCryptoProvider cryptoProvider,
            Set<String> relevantKeyNames,
            Set<Pattern> relevantKeyPatterns)
    {
        final Set<String> rval = new HashSet<>();

        // matches() must cover the whole key, so a pattern "db\..*" selects "db.port" but not
        // "x.db.port".
        for (Pattern pattern : relevantKeyPatterns)
        {
            final Set<String> keysFromPattern = decryptedWorkgroupConfig.keySet().stream()
                    .filter(key -> pattern.matcher(key).matches())
                    .collect(Collectors.toSet());

            // Each call also reprocesses the common keys; once they are synced by the first pass
            // they compare equal and are not reported again.
            rval.addAll(updateApplicationProperties(
                    decryptedWorkgroupConfig, encryptedApplicationProperties, cryptoProvider, keysFromPattern));
        }

        rval.addAll(updateApplicationProperties(
                decryptedWorkgroupConfig, encryptedApplicationProperties, cryptoProvider, relevantKeyNames));

        return rval;
    }

    public static Properties getReencryptedApplicationPropertiesFromFile(
            Path propertiesFile, IConfigurationCryptoProvider cryptoProvider) throws IOException
    {
        // A file with no encrypted values is returned exactly as loaded, with no per-key
        // encryption step.
        if (!hasCryptoProperties(propertiesFile, cryptoProvider))
        {
            return PropertiesFile.loadOrDefault(propertiesFile);
        }

        ConfigurationCryptoHelper configurationCryptoHelper = new ConfigurationCryptoHelper(cryptoProvider);
        Properties decryptedProperties = CryptoPropertiesFile.loadApplicationProperties(propertiesFile);

        Properties encryptedProperties = new Properties();
        // Copies every entry into a new Properties object, passing each value through the helper's
        // per-key encrypt.
        for (Map.Entry<Object, Object> entry : decryptedProperties.entrySet())
        {
            String key = entry.getKey().toString();
            Object value = configurationCryptoHelper.encrypt(key, entry.getValue());
            encryptedProperties.put(key, value);
        }

        return encryptedProperties;
    }

    // Returns true if any value in the properties file is recognized as encrypted by the given provider
    private static boolean hasCryptoProperties(Path propertiesFile, IConfigurationCryptoProvider cryptoProvider) throws IOException
    {
        Properties properties = PropertiesFile.loadOrDefault(propertiesFile);
        for (String key: properties.stringPropertyNames())
        {
            String value = properties.getProperty(key);
            if (value != null && cryptoProvider.isEncryptedValue(value))
            {
                return true;
            }
        }

        return false;
    }

    public static Set<String> updateApplicationProperties(
        IConfigurationSettings decryptedWorkgroupConfig,
        Properties encryptedApplicationProperties,
        IConfigurationCryptoProvider cryptoProvider,
        Set<String> relevantKeyNames)
    {
        ConfigurationCryptoHelper configurationCryptoHelper = new ConfigurationCryptoHelper(cryptoProvider);

        Set<String> rval = new HashSet<>();
        // The union view collapses a name present in both sets, so each key is handled once.
        for (String key : Sets.union(COMMON_PROPERTIES, relevantKeyNames))
        {
            String newDecryptedValue = null;
            // A key mapped to null is treated the same as an absent key.
            if (decryptedWorkgroupConfig.containsKey(key) && decryptedWorkgroupConfig.get(key) != null)
            {
                newDecryptedValue = decryptedWorkgroupConfig.get(key).toString();
            }
            String oldPossiblyEncryptedValue = encryptedApplicationProperties.getProperty(key);

            // Absent from both sides means nothing to change and nothing to report.
            if (newDecryptedValue == null && oldPossiblyEncryptedValue == null)
            {
                continue;
            }
            if (newDecryptedValue == null)
            {
                // The config no longer has a value, so the stale property is removed and reported
                // as changed.
                encryptedApplicationProperties.remove(key);
                rval.add(key);
            }
            else if (oldPossiblyEncryptedValue == null)
            {
                encryptedApplicationProperties.setProperty(key,
                    (configurationCryptoHelper.encrypt(key, newDecryptedValue)).toString());
                rval.add(key);
            }
            else
            {
                // Comparing plaintext means a stored value counts as unchanged whether or not it
                // was kept encrypted.
                String oldDecryptedValue = (String)cryptoProvider.decryptValueIfNecessary(key,
                    oldPossiblyEncryptedValue);

                if (!oldDecryptedValue.equals(newDecryptedValue))
                {
                    encryptedApplicationProperties.setProperty(key,
                        (configurationCryptoHelper.encrypt(key, newDecryptedValue)).toString());
                    rval.add(key);
                }
            }
        }
        return rval;
    }

    /**
     * Unlike the name-based variant, this walks every config key, adds no common keys, and reports
     * nothing; a property whose key is absent from the config is left untouched.
     */
    public static void updateApplicationProperties(
        IConfigurationSettings decryptedWorkgroupConfig,
        Properties encryptedApplicationProperties,
        IConfigurationCryptoProvider cryptoProvider)
    {
        ConfigurationCryptoHelper configurationCryptoHelper = new ConfigurationCryptoHelper(cryptoProvider);

        for (String key : decryptedWorkgroupConfig.keySet())

        {
            String newDecryptedValue = null;
            // The key comes from the config's own key set, so only a null value needs checking.
            if (decryptedWorkgroupConfig.get(key) != null)
            {
                newDecryptedValue = decryptedWorkgroupConfig.get(key).toString();
            }
            String oldPossiblyEncryptedValue = encryptedApplicationProperties.getProperty(key);

            if (newDecryptedValue == null && oldPossiblyEncryptedValue == null)
            {
                continue;
            }
            if (newDecryptedValue == null)
            {
                encryptedApplicationProperties.remove(key);
            }
            else if (oldPossiblyEncryptedValue == null)
            {
                encryptedApplicationProperties.setProperty(key,
                    (configurationCryptoHelper.encrypt(key, newDecryptedValue)).toString());
            }
            else
            {
                String oldDecryptedValue = (String)cryptoProvider.decryptValueIfNecessary(key,
                    oldPossiblyEncryptedValue);

                if (!oldDecryptedValue.equals(newDecryptedValue))
                {
                    encryptedApplicationProperties.setProperty(key,
                        (configurationCryptoHelper.encrypt(key, newDecryptedValue)).toString());
                }
            }
        }
    }

    // Returns the relevant keys whose values differ between the config and the application
    // properties, without modifying the properties.
    public static Set<String> getUpdatedProperties(
        IConfigurationSettings decryptedWorkgroupConfig,
        Properties encryptedApplicationProperties,
        IConfigurationCryptoProvider cryptoProvider,
        Set<String> relevantKeyNames)
    {
        Set<String> rval = new HashSet<>();

        // Only the given names are compared; the common keys are not added here, unlike the
        // name-based updater.
        for (String key : relevantKeyNames)

        {
            String newDecryptedValue = null;
            if (decryptedWorkgroupConfig.containsKey(key) && decryptedWorkgroupConfig.get(key) != null)
            {
                newDecryptedValue = decryptedWorkgroupConfig.get(key).toString();
            }
            String oldPossiblyEncryptedValue = encryptedApplicationProperties.getProperty(key);

            if (newDecryptedValue == null && oldPossiblyEncryptedValue == null)
            {
                continue;
            }
            if (newDecryptedValue == null)
            {
                // Reported because applying the update would remove this property.
                rval.add(key);
            }
            else if (oldPossiblyEncryptedValue == null)
            {
                rval.add(key);
            }
            else
            {
                String oldDecryptedValue = (String)cryptoProvider.decryptValueIfNecessary(key,
                    oldPossiblyEncryptedValue);

                // For example, a stored encrypted value that decrypts to "8080" and a config value
                // "8080" are not reported.
                if (!oldDecryptedValue.equals(newDecryptedValue))
                {
                    rval.add(key);
                }
            }
        }
        return rval;
    }
}
