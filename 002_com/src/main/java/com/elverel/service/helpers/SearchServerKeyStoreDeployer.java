package com.elverel.service.helpers;

import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.certmanager.SearchServerSecurityHelper;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Builds the search server's keystore (see {@link SearchServerSecurityHelper}) from the certificate
 * and key in its configuration; the key passphrase is also the keystore's password.
 */
public class SearchServerKeyStoreDeployer extends AbstractKeystoreAndTruststoreDeployer {
    // Key of the keystore path, put only into this deployer's copy of the settings.
    private static final String KEYSTORE_FILE_KEY = "searchserver.ssl.keystore.file";

    private final SearchServerSecurityHelper m_securityHelper;

    public SearchServerKeyStoreDeployer(ServiceEnvironment env, IConfigurationSettings config) {
        this(env, config, new SearchServerSecurityHelper(env.getDataDir(), config));
    }

    private SearchServerKeyStoreDeployer(ServiceEnvironment env, IConfigurationSettings config,
                                         SearchServerSecurityHelper securityHelper) {
        super(env, withKeystorePath(config, securityHelper.getServiceKeyStorePath()));
        m_securityHelper = securityHelper;
    }

    private static IConfigurationSettings withKeystorePath(IConfigurationSettings config, Path keystore) {
        IConfigurationSettings settings = config.newCopy();
        settings.putString(KEYSTORE_FILE_KEY, keystore.toString());
        return settings;
    }

    public void deployKeyStore() throws Exception {
        Path keystore = m_securityHelper.getServiceKeyStorePath();
        Files.createDirectories(keystore.getParent());
        Files.deleteIfExists(keystore);
        deployKeystore(m_securityHelper.getCertAlias(), SearchServerSecurityHelper.CERT_BYTES_KEY,
            SearchServerSecurityHelper.KEY_BYTES_KEY, SearchServerSecurityHelper.KEY_PASSPHRASE_KEY,
            SearchServerSecurityHelper.KEY_PASSPHRASE_KEY, KEYSTORE_FILE_KEY);
    }
}
