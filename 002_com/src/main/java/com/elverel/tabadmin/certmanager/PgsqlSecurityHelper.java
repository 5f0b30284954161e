package com.elverel.tabadmin.certmanager;

import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

/**
 * Where the repository's TLS certificate and key lie: at the paths {@code pgsql.ssl.cert.file}
 * and {@code pgsql.ssl.key.file} name, relative to the service's configuration directory.
 */
public class PgsqlSecurityHelper {
    static final String SSL_ENABLED = "pgsql.ssl.enabled";
    static final String CERT_FILE = "pgsql.ssl.cert.file";
    static final String KEY_FILE = "pgsql.ssl.key.file";
    static final String CERT_BYTES = "pgsql.ssl.cert.bytes";

    private final Path m_configDir;
    private final IConfigurationSettings m_config;

    public PgsqlSecurityHelper(Path configDir, IConfigurationSettings config) {
        m_configDir = configDir;
        m_config = config;
    }

    public Path getCertFileDestinationPath() {
        return m_configDir.resolve(getRequired(CERT_FILE));
    }

    public Path getKeyFileDestinationPath() {
        return m_configDir.resolve(getRequired(KEY_FILE));
    }

    public Path getCertDestinationDir() {
        return getCertFileDestinationPath().getParent();
    }

    /**
     * The certificate clients check the repository with, when TLS is on (null when it is off): the
     * deployed certificate file, written first from {@code pgsql.ssl.cert.bytes} where it is not
     * there yet.
     */
    public File getSslCertificate() {
        if (!Boolean.TRUE.equals(m_config.getBoolean(SSL_ENABLED))) {
            return null;
        }
        Path certificate = getCertFileDestinationPath();
        if (!Files.exists(certificate) && m_config.getString(CERT_BYTES) != null) {
            try {
                Files.createDirectories(certificate.getParent());
                Files.write(certificate, Base64.getDecoder().decode(m_config.getString(CERT_BYTES)));
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot write the repository certificate " + certificate, e);
            }
        }
        return certificate.toFile();
    }

    private String getRequired(String key) {
        String value = m_config.getString(key);
        if (value == null) {
            throw new IllegalStateException(key + " is not configured");
        }
        return value;
    }
}
