/*
 * On hosts other than Linux that have no private keystore file, scans the OS trusted keystore for
 * certificates whose aliases start with a fixed prefix. It copies only the one with the latest
 * expiry into the trusted store for the given cluster. On Linux, or when the private keystore file
 * already exists, perform returns without doing anything.
 */
package com.elverel.installer.operations;

import com.google.common.base.Supplier;
import com.sun.jna.Platform;
import com.vallalor.certificates.ICertManagerDelegate;
import com.vallalor.certificates.WindowsCertManager;
import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;

import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MigrateWindowsTrustedKeystoreOperation extends Operation<Void>
{
    private static final Logger LOGGER = LoggerFactory.getLogger(MigrateWindowsTrustedKeystoreOperation.class);
    private static final String ROOT_STORE_ALIAS_PREFIX = "TableauServerManagerCA";

    private final Supplier<ICertManagerDelegate> m_certManagerSupplier;
    private final String m_clusterId;

    public MigrateWindowsTrustedKeystoreOperation(InstallerConfiguration configuration, Supplier<ICertManagerDelegate> certManagerSupplier, String clusterId)
    {
        super(configuration);
        m_certManagerSupplier = certManagerSupplier;
        m_clusterId = clusterId;
    }

    @Override
    public void perform()
    {
        if (Platform.isLinux())
        {
            LOGGER.info("Skipping MigrateWindowsTrustedKeystoreOperation on Linux");
            return;
        }

        if (Files.exists(WindowsCertManager.getPrivateKeystorePath()))
        {
            LOGGER.info("Private keystore file already exists. Skipping cert migration.");
            return;
        }

        LOGGER.info("Migrating trusted TSM certs.");

        // getOsTrustedKeyStore is called outside the try, so its failures are not swallowed like
        // those inside the loop.
        ICertManagerDelegate certManager = m_certManagerSupplier.get();
        KeyStore rootKeystore = certManager.getOsTrustedKeyStore();

        try
        {
            X509Certificate mostRecent = null;
            Enumeration<String> aliases = rootKeystore.aliases();
            while (aliases.hasMoreElements())
            {
                final String alias = aliases.nextElement();
                if (alias.startsWith(ROOT_STORE_ALIAS_PREFIX))
                {
                    LOGGER.info("Migrating {}", alias);

                    // A matching entry that is not an X509Certificate throws ClassCastException,
                    // which the catch below logs.
                    X509Certificate cert = (X509Certificate) rootKeystore.getCertificate(alias);
                    // Keeps the certificate with the latest notAfter date: if one expires a year
                    // after another, the later one wins. With equal dates, after is false, so the
                    // first one seen stays.
                    if (null == mostRecent || cert.getNotAfter().after(mostRecent.getNotAfter()))
                    {
                        mostRecent = cert;
                    }
                }
            }

            // If no alias matches, mostRecent stays null and nothing is added.
            if (null != mostRecent)
            {
                certManager.addCertificateToTrustedStore(mostRecent, m_clusterId, false);
            }
        }
        catch (Exception e)
        {
            // Failures are swallowed, so the installer continues. The exception itself is
            // logged.
            LOGGER.warn(
                "Failed to migrate trusted TSM cert to private keystore." +
                    " TSM admin can add the server cert to trust store interactively on first use by issuaing any tsm command.", e);
        }
    }

}
