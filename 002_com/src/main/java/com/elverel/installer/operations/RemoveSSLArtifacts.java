/*
 * Undoes the controller's SSL setup using the paths listed in its application.properties. The CA
 * certificate is read from the CA keystore and removed from the cluster's trusted store, then the
 * CA keystore file and the SSL keystore file are deleted. Each step runs only when its property is
 * present. Any failure logs a warning about a stale CA certificate and is rethrown, wrapped in a
 * RuntimeException when it is a checked exception.
 */
package com.elverel.installer.operations;

import com.google.common.base.Throwables;
import com.elverel.certificates.SSLUtils;
import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.certmanager.ControllerCertManager;
import com.elverel.tabadmin.util.CryptoPropertiesFile;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoveSSLArtifacts extends Operation<Void>
{
    private static Logger s_logger = LoggerFactory.getLogger(RemoveSSLArtifacts.class);

    public RemoveSSLArtifacts(InstallerConfiguration configuration)
    {
        super(configuration);
    }

    @Override
    public void perform()
    {
        ServiceEnvironment serviceEnvironment = getServiceEnvironment("tabadmincontroller", 0);
        try
        {
            Properties appProps = CryptoPropertiesFile.loadApplicationProperties(serviceEnvironment.getConfigDir().resolve("application.properties"));
            removeCaCertAndDeleteKeystores(serviceEnvironment, appProps);
        }
        catch (Exception e)
        {
            s_logger.error("The next installation might fail because of a stale ca cert.");
            Throwables.throwIfUnchecked(e);
            throw new RuntimeException(e);
        }
    }

    private void removeCaCertAndDeleteKeystores(ServiceEnvironment serviceEnvironment, Properties appProps)
    throws Exception
    {
        String caKeystoreFilename = appProps.getProperty("ca.keystore");
        if (caKeystoreFilename != null)
        {
            Path caKeyStorePath = Paths.get(caKeystoreFilename);
            // The certificate is read before the file is deleted, because the keystore is its only
            // source here.
            Certificate cert = getCert(caKeyStorePath, appProps);
            removeCertFromCaStore(cert, serviceEnvironment, appProps);

            // Files.delete throws if the file is already gone. That ends the operation through the
            // catch in perform and skips the SSL keystore step.
            Files.delete(caKeyStorePath);
        }

        String sslKeystoreFilename = appProps.getProperty("server.ssl.key-store");
        if (sslKeystoreFilename != null)
        {
            Path sslKeystorePath = Paths.get(sslKeystoreFilename);
            Files.delete(sslKeystorePath);
        }
    }

    private Certificate getCert(Path keyStorePath, Properties appProps)
    throws Exception
    {
        try (InputStream keyStoreInputStream = new FileInputStream(keyStorePath.toFile()))
        {
            // The CA keystore is opened with the SSL key-store password property; no separate CA
            // password is read.
            String storePassword = appProps.getProperty("server.ssl.key-store-password");
            KeyStore keyStore = SSLUtils.loadKeystore(keyStoreInputStream, storePassword.toCharArray());
            // KeyStore.getCertificate returns null when the keystore has no entry under this
            // alias.
            return keyStore.getCertificate("tableauserverca");
        }
    }

    private void removeCertFromCaStore(Certificate cert, ServiceEnvironment serviceEnvironment, Properties appProps)
    throws Exception
    {
        ControllerCertManager certMgr = new ControllerCertManager(serviceEnvironment);

        String clusterId = appProps.getProperty("cluster.id");
        certMgr.removeCertificateFromTrustedStore(cert, clusterId);
    }
}
