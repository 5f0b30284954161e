package com.elverel.tabadmin.certmanager;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

/**
 * Reads from a configuration whether a service's JMX connections are secured: with the SecureJMX
 * feature on (and not turned off by jmx.security.enabled) JMX needs a user and password, and
 * with jmx.ssl.enabled also TLS. Hosted (saas or public) deployments do not secure JMX this way.
 */
public class JmxSecurityHelper {

    private final Map<String, ?> m_config;

    public JmxSecurityHelper(Map<String, ?> config) {
        m_config = config;
    }

    public boolean isJMXSecurityEnabled() {
        boolean hosted = getBoolean("saas.enabled", false) || getBoolean("public.enabled", false);
        return !hosted && getBoolean("features.SecureJMX", false) && getBoolean("jmx.security.enabled", true);
    }

    public boolean isJMXSSLEnabled() {
        return isJMXSecurityEnabled() && getBoolean("jmx.ssl.enabled", false);
    }

    /** The key store JMX's TLS uses (jmx.ssl.keystore.file). */
    public Path getKeyStorePath() {
        Object value = m_config.get("jmx.ssl.keystore.file");
        if (value == null) {
            throw new IllegalStateException("jmx.ssl.keystore.file is not configured");
        }
        return Paths.get(value.toString());
    }

    /** The JMX password file (jmx.password.file), which holds the JMX user and password. */
    public String getJmxPasswordFilePath() {
        return getRequiredString("jmx.password.file");
    }

    /** The JMX access file (jmx.access.file), which holds the JMX user's access level. */
    public String getJmxAccessFilePath() {
        return getRequiredString("jmx.access.file");
    }

    private String getRequiredString(String key) {
        Object value = m_config.get(key);
        if (value == null) {
            throw new IllegalStateException(key + " is not configured");
        }
        return value.toString();
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        Object value = m_config.get(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value.toString().trim());
    }
}
