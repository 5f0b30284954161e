package com.elverel.installer.helpers;

import com.google.common.base.Strings;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.certmanager.JmxSecurityHelper;

/**
 * Encapsulates all logic related to checking whether features are suitable for upgrade handling.
 */
public final class UpgradeFeatureHelper {

    /**
     * Check if this upgrade is involved with Zookeeper TLS feature
     * @return
     *   True if
     *     a.  ZkMTLS feature is on and
     *     b.  zookeeper.server.certificate is not set, otherwise false
     */
    public static boolean isZookeeperMTLSUpgrade(IConfiguration incomingConfig) {
        // True on the first upgrade with ZkMTLS on, when no server certificate has been stored
        // yet.
        return isFeatureUpgrade(incomingConfig, "features.ZkMTLS", "zookeeper.server.certificate");
    }

    /**
     * Check if this upgrade has secure JMX enabled feature on
     * @return
     *   True if :
     *     a.  secure JMX feature is on
     *     b.  jmx.user.password is not set in the existing config during upgrade, otherwise false
     */
    public static boolean isSecureJMXUpgrade(final IConfiguration incomingConfig) {
        return isFeatureUpgrade(incomingConfig, "features.SecureJMX", "jmx.user.password");
    }

    /**
     * Check if this upgrade needs to upgrade from jmx ssl disabled to ssl enabled feature
     * @return
     *   True if :
     *     a.  jmx.ssl.enabled is on
     *     b.  jmx.ssl.cert.bytes is not set in the existing configuration during upgrade, otherwise false
     */
    public static boolean isSecureJMXSSLUpgrade(final IConfiguration incomingConfig) {
        new JmxSecurityHelper(incomingConfig.toMap());
        return isFeatureUpgrade(incomingConfig, "jmx.ssl.enabled", "jmx.ssl.cert.bytes");
    }

    /**
     * A helper method to check for an upgrade feature.
     * Checks if
     *   1.featureName is on  and
     *   2.checkIfValueIsNull is null/empty
     * and returns true if both conditions hold
     *
     * @param featureName the ff
     * @param checkIfValueIsNull the config key
     */
    private static boolean isFeatureUpgrade(IConfiguration incomingConfig, String featureName, String checkIfValueIsNull) {
        // The flag is read as a required Boolean, so every caller depends on the feature key being
        // present in the incoming configuration.
        boolean fFisON = incomingConfig.getRequiredProperty(featureName, Boolean.class);
        String checkIfValueIsNullValue = incomingConfig.getProperty(checkIfValueIsNull);

        // An empty string counts the same as an unset key, so a blank value still means the
        // feature has not been set up yet.
        return fFisON && Strings.isNullOrEmpty(checkIfValueIsNullValue);
    }

    /**
     * Checks if secure thrift is being upgraded in this update.
     */
    public static boolean isSecureThriftUpgrade(IConfiguration incomingConfig) {
        // True when ThriftMTLS is on but no mTLS certificate bytes exist yet.
        return isFeatureUpgrade(
                incomingConfig,
                "features.ThriftMTLS",
                "thrift.mtls.cert.bytes");
    }
}
