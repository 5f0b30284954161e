package com.elverel.tabadmin.certmanager;

import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.nio.file.Path;

/**
 * Where the TLS key and certificate of an on-premises Hyper server are written: hyper.root.key
 * and hyper.root.crt in the "hyper_certs" directory of the service's config directory.
 */
public class HyperSecurityHelper {
    static final String CERT_GENERATION_DIR = "hyper_certs";
    static final String KEY_FILE_NAME = "hyper.root.key";
    static final String CERT_FILE_NAME = "hyper.root.crt";

    private final Path m_configDir;
    private final IConfigurationSettings m_config;

    public HyperSecurityHelper(Path configDir, IConfigurationSettings config) {
        m_configDir = configDir;
        m_config = config;
    }

    public Path getHyperCertGenerationDir() {
        return m_configDir.resolve(CERT_GENERATION_DIR);
    }

    public Path getKeyFileGenerationPath() {
        return getHyperCertGenerationDir().resolve(KEY_FILE_NAME);
    }

    public Path getCertFileGenerationPath() {
        return getHyperCertGenerationDir().resolve(CERT_FILE_NAME);
    }
}
