/*
 * Reads the bootstrap certificate file kept in the tabadminagent service environment, decodes it,
 * and removes that certificate from the cluster's trusted store. A failure to read the file or to
 * remove the certificate is logged and rethrown as an IllegalStateException carrying the cause.
 */
package com.elverel.installer.operations;

import com.google.common.base.Supplier;
import com.vallalor.certificates.CertManager;
import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.certmanager.IControllerCertManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.cert.Certificate;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoveWorkerSSLCertificateOperation extends Operation<Void>
{
    private static Logger s_logger = LoggerFactory.getLogger(RemoveWorkerSSLCertificateOperation.class);

    private final Supplier<IControllerCertManager> m_certManagerSupplier;

    public RemoveWorkerSSLCertificateOperation(
        InstallerConfiguration configuration,
        Supplier<IControllerCertManager> certManagerSupplier)
    {
        super(configuration);
        m_certManagerSupplier = certManagerSupplier;
    }

    @Override
    public void perform()
    {
        ServiceEnvironment agentServiceEnvironment = getServiceEnvironment("tabadminagent", 0);
        Path certificatePath = BootstrapAgentConfig.getBootstrapCertificatePath(agentServiceEnvironment);
        // The null start value only satisfies Java's definite-assignment rule. onError always
        // throws, so decoding never sees null.
        String content = null;

        s_logger.info("Reading bootstrap certificate from {}", certificatePath.toString());

        try
        {
            content = FileUtils.readFileToString(certificatePath.toFile(), StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            onError(String.format("Failed to read bootstrap certificate from %s", certificatePath.toString()), e);
        }

        // The manager is requested from the supplier only after the file has been read
        // successfully.
        IControllerCertManager certManager = m_certManagerSupplier.get();

        // Decoding sits outside any try, so its exceptions propagate as they are; only removal
        // failures are wrapped.
        Certificate cert = CertManager.decodeCertificate(content);

        try
        {
            certManager.removeCertificateFromTrustedStore(cert, getClusterId());
        }
        catch (Exception e)
        {
            onError("Failed to remove the bootstrap certificate from the trusted store", e);
        }
    }

    /**
     * Always throws and logs only the message; the cause travels inside the thrown exception.
     */
    private void onError(String message, Exception e) throws IllegalStateException
    {
        s_logger.error(message);

        throw new IllegalStateException(message, e);
    }
}
