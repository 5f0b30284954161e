/*
 * Stages a new configuration encryption key as one reported step. Every setting it needs is read
 * and checked first: the keystore directory from this node's local configuration, the rest from
 * the pending configuration. Only then is a key generated and merged in, so a missing or malformed
 * setting fails the job and leaves the pending configuration untouched. The new key is stored only
 * in wrapped form.
 */
package com.elverel.tabadmin.webapp.asyncjobs;

import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.configuration.CryptoProviderFactory;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.webapp.asyncjobs.steps.RegenerateEncryptionKeysJobSteps;
import com.elverel.tabadmin.webapp.config.ConfigurationService;
import com.elverel.tabadmin.webapp.viewmodels.AsyncJobType;
import com.vallalor.crypto.EncryptionAlgorithm;
import com.vallalor.crypto.config.KeystoresConfig;
import com.vallalor.crypto.keys.CryptoMetaData;
import com.vallalor.crypto.keys.Keystore;
import com.vallalor.crypto.util.ConfigurationKeyWrapper;
import com.vallalor.crypto.util.SecretKeyGenerator;

import java.nio.file.Paths;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKey;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Replaces the key the cluster configuration's secrets are encrypted with. With secure secret
 * storage on, a new configuration encryption key (of the current key's algorithm, with the next
 * key id) is made, wrapped by the active master key of this node's keystore, and staged as the
 * active one in the pending configuration; the pending configuration is written encrypted with it
 * from then on. With secure secret storage off the secrets are not encrypted and there is nothing
 * to replace.
 */
@Component
public class RegenerateEncryptionKeysJob extends JobType {
    private final ConfigurationService m_configurationService;
    private final IConfiguration m_configuration;

    @Autowired
    public RegenerateEncryptionKeysJob(JobStepRunner stepRunner, ConfigurationService configurationService,
                                       IConfiguration configuration) {
        super(stepRunner);
        m_configurationService = configurationService;
        m_configuration = configuration;
    }

    @Override
    public void run(AsyncJobType jobInfo) throws Exception {
        m_stepRunner.runStep(jobInfo, RegenerateEncryptionKeysJobSteps.RegenerateConfigurationEncryptionKey,
            Collections.emptyList(), this::regenerateConfigurationEncryptionKey);
    }

    private void regenerateConfigurationEncryptionKey() throws Exception {
        IConfigurationSettings pending = m_configurationService.getPendingConfiguration();
        // Boolean.parseBoolean gives false for null or for anything but "true" in any case, so a
        // missing setting counts as off and the job succeeds without a change.
        if (!Boolean.parseBoolean(text(pending, CryptoProviderFactory.SECURE_SECRET_STORAGE))) {
            getLogger().info("Secure secret storage is off: no configuration encryption key to replace.");
            return;
        }
        // Taken from the node's own configuration rather than the cluster's pending one; a blank
        // value counts as unset.
        String keystoresDir = m_configuration.getProperty(CryptoProviderFactory.KEYSTORES_DIR);
        if (keystoresDir == null || keystoresDir.trim().isEmpty()) {
            throw new IllegalStateException(CryptoProviderFactory.KEYSTORES_DIR + " is not set");
        }
        // Throws NumberFormatException if the stored id is not a decimal integer.
        int masterKeyId = Integer.parseInt(required(pending, CryptoProviderFactory.MASTER_KEY_ID));
        CryptoMetaData master = new Keystore(new KeystoresConfig(Paths.get(keystoresDir.trim()))).getKey(masterKeyId);
        // The stored name must match a constant exactly, case included, or valueOf throws
        // IllegalArgumentException; the new key keeps this algorithm.
        EncryptionAlgorithm algorithm = EncryptionAlgorithm.valueOf(required(pending, CryptoProviderFactory.CONFIGURATION_KEY_ALGORITHM));
        // The next id after the current one: a stored 4 gives 5.
        int keyId = Integer.parseInt(required(pending, CryptoProviderFactory.CONFIGURATION_KEY_ID)) + 1;

        SecretKey key = SecretKeyGenerator.generateKey(algorithm);
        Map<String, Object> changes = new LinkedHashMap<>();
        changes.put(CryptoProviderFactory.CONFIGURATION_KEY_ID, Integer.toString(keyId));
        changes.put(CryptoProviderFactory.CONFIGURATION_KEY_ALGORITHM, algorithm.name());
        // Wraps with the algorithm recorded for the master key in its keystore entry, not with the
        // configuration key's algorithm.
        changes.put(CryptoProviderFactory.CONFIGURATION_KEY_VALUE,
            ConfigurationKeyWrapper.wrap(master.getKey(), master.getAlgorithm(), key));
        // All three values go in one merge, so the id, the algorithm and the wrapped value are
        // staged together.
        m_configurationService.mergePendingConfiguration(changes);
        getLogger().info("Staged configuration encryption key {} ({}).", keyId, algorithm);
    }

    /**
     * Returns the setting's string form, trimmed, or null when it is absent; values that are not
     * strings are accepted through toString.
     */
    private static String text(IConfigurationSettings settings, String key) {
        Object value = settings.get(key);
        return value == null ? null : value.toString().trim();
    }

    /**
     * Treats absent, empty and whitespace-only settings alike and fails with an
     * IllegalStateException that names the key.
     */
    private static String required(IConfigurationSettings settings, String key) {
        String value = text(settings, key);
        if (value == null || value.isEmpty()) {
            throw new IllegalStateException(key + " is not set");
        }
        return value;
    }

    /**
     * This job takes no arguments: returning null overrides JobType's default, which throws.
     */
    @Override
    public String serializeInput(List<Object> args) throws Exception {
        return null;
    }

    @Override
    public String getType() {
        return JobDefinitions.RegenerateEncryptionKeysJob.toString();
    }

    /**
     * Counts the step constants, and run reports a single step through runStep, so the count
     * should match that step.
     */
    @Override
    public int getTotalSteps(AsyncJobType jobInfo) {
        return RegenerateEncryptionKeysJobSteps.values().length;
    }
}
