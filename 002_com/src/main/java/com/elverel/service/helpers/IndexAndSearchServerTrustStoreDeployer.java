/*
 * Builds a PKCS12 trust store holding the index and search server's root certificate and moves it
 * to the configured path. The certificate, Base64-encoded PEM text in the settings, is written to
 * a temporary PEM file and converted to DER. It is then imported into a temporary store created
 * with the configured password. Temporary files are removed whether the steps succeed or fail.
 */
package com.elverel.service.helpers;

import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.certmanager.CertificateFileUtilities;
import com.elverel.tabadmin.certmanager.IndexAndSearchServerSecurityHelper;
import com.elverel.tabadmin.certmanager.IndexAndSearchServerSecurityHelper.IndexAndSearchServerCertType;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes the trust store with which a service trusts the index and search server: the server's
 * root certificate (Base64 in the configuration, see {@link IndexAndSearchServerSecurityHelper})
 * in a PKCS12 store at indexandsearchserver.ssl.truststore, protected by
 * indexandsearchserver.truststore.password. Without a root certificate in the configuration
 * nothing is written.
 */
public class IndexAndSearchServerTrustStoreDeployer extends AbstractKeystoreAndTruststoreDeployer {
    private static final Logger LOGGER = LoggerFactory.getLogger(IndexAndSearchServerTrustStoreDeployer.class);
    static final String TRUSTSTORE_PATH_KEY = "indexandsearchserver.ssl.truststore";
    static final String TRUSTSTORE_PASSWORD_KEY = "indexandsearchserver.truststore.password";
    static final String ROOT_CERT_ALIAS = "indexandsearchserver-root";

    public IndexAndSearchServerTrustStoreDeployer(ServiceEnvironment env, IConfigurationSettings settings) {
        super(env, settings);
    }

    /**
     * IOExceptions and runtime exceptions pass through unchanged; any other checked exception from
     * the certificate steps is wrapped in an IOException that carries its message.
     */
    public void deployTrustStore() throws IOException {
        try {
            writeTrustStore();
        } catch (IOException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Cannot write the index and search server trust store: " + e.getMessage(), e);
        }
    }

    private void writeTrustStore() throws Exception {
        // The helper is used here only to look up the configuration key of the root certificate's
        // bytes.
        IndexAndSearchServerSecurityHelper helper = new IndexAndSearchServerSecurityHelper(null, m_configurationSettings);
        String rootCert = m_configurationSettings.getString(helper.getCertBytesKey(IndexAndSearchServerCertType.ROOT));
        // Both a non-empty certificate and a target path are needed; an empty string counts as
        // missing.
        if (rootCert == null || rootCert.isEmpty() || m_configurationSettings.getString(TRUSTSTORE_PATH_KEY) == null) {
            LOGGER.info("No index and search server root certificate or trust store configured; no trust store written.");
            return;
        }
        Path truststore = createTemporaryTruststore(TRUSTSTORE_PASSWORD_KEY);
        Path pemFile = m_temporaryDirectory.resolve("tempIndexAndSearchServerRoot.pem");
        Path derFile = m_temporaryDirectory.resolve("tempIndexAndSearchServerRoot.der");
        try {
            // The value is trimmed because the basic Base64 decoder rejects surrounding whitespace
            // such as a trailing newline.
            CertificateFileUtilities.writeFile(pemFile,
                new String(Base64.getDecoder().decode(rootCert.trim()), StandardCharsets.UTF_8));
            // Converted to DER because the import step reads DER certificates.
            m_certificateManager.convertPkcs10CertFromPEMToDER(pemFile, derFile);
            m_certificateManager.importDERCertIntoJavaKeystore(derFile, ROOT_CERT_ALIAS, truststore,
                m_configurationSettings.getString(TRUSTSTORE_PASSWORD_KEY));
            moveTruststore(truststore, TRUSTSTORE_PATH_KEY);
        } finally {
            // Runs on success and on failure alike; deleting the temporary store after it was
            // moved is harmless, because deleteQuietly ignores a missing file.
            FileUtils.deleteQuietly(pemFile.toFile());
            FileUtils.deleteQuietly(derFile.toFile());
            FileUtils.deleteQuietly(truststore.toFile());
        }
    }
}
