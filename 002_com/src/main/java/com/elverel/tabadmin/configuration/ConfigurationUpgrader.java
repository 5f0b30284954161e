package com.elverel.tabadmin.configuration;

import com.vallalor.crypto.util.IConfigurationCryptoProvider;

import java.util.Properties;
import java.util.TreeSet;

/**
 * Upgrades a cluster configuration that is being built. For an upgrade from a version before TSM,
 * the settings of the old workgroup.yml go into the configuration where it has no value of its
 * own, secret values encrypted with the cluster's crypto provider.
 */
public final class ConfigurationUpgrader implements IConfigurationUpgrader {

    private final ConfigurationCryptoHelper m_cryptoHelper;
    private final Properties m_preTsmWorkgroupYml;

    private ConfigurationUpgrader(IConfigurationCryptoProvider cryptoProvider, Properties preTsmWorkgroupYml) {
        m_cryptoHelper = new ConfigurationCryptoHelper(cryptoProvider);
        m_preTsmWorkgroupYml = preTsmWorkgroupYml;
    }

    /** An empty workgroup.yml (no pre-TSM installation) changes nothing. */
    public static ConfigurationUpgrader newInstanceForPreTsmUpgrade(IConfigurationCryptoProvider cryptoProvider,
                                                                    Properties preTsmWorkgroupYml) {
        return new ConfigurationUpgrader(cryptoProvider, preTsmWorkgroupYml);
    }

    @Override
    public void upgrade(ClusterConfigurationBuilder builder) {
        for (String key : new TreeSet<>(m_preTsmWorkgroupYml.stringPropertyNames())) {
            Object value = m_cryptoHelper.encrypt(key, m_preTsmWorkgroupYml.getProperty(key));
            builder.addSharedValueWithoutOverridesIfAbsent(key, String.class, value.toString());
        }
    }
}
