package com.elverel.tabadmin.certmanager;

import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.nio.file.Path;

/**
 * The TLS material of the search server: its certificate and key (PEM, searchserver.ssl.cert.bytes
 * and searchserver.ssl.key.file_bytes) go into one keystore, searchserver_certs/searchserver.p12 in
 * the service's data directory, which the server also uses as its trust store; the key passphrase
 * (searchserver.ssl.key.passphrase) protects it.
 */
public class SearchServerSecurityHelper extends CertSecurityHelper {
    static final String CERT_GENERATION_DIR = "searchserver_certs";
    static final String KEYSTORE_FILE_NAME = "searchserver.p12";
    public static final String CERT_BYTES_KEY = "searchserver.ssl.cert.bytes";
    public static final String KEY_BYTES_KEY = "searchserver.ssl.key.file_bytes";
    public static final String KEY_PASSPHRASE_KEY = "searchserver.ssl.key.passphrase";

    public SearchServerSecurityHelper(Path dataDir, IConfigurationSettings config) {
        super(dataDir, config);
    }

    @Override
    public String getCertAlias() {
        return "searchserver";
    }

    public Path getServiceKeyStorePath() {
        return m_configDir.resolve(CERT_GENERATION_DIR).resolve(KEYSTORE_FILE_NAME);
    }

    public String getKeyPassphrase() {
        return m_config.getString(KEY_PASSPHRASE_KEY);
    }
}
