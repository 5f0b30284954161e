/*
 * Reads a bootstrap settings file in either JSON or XML form. It copies the file's controller,
 * cluster, session-cookie and crypto values into the shared installer configuration, then installs
 * the certificate the file carries into the trusted store. perform runs three steps in a fixed
 * order: deserialize, update the configuration, install the certificate. The last step reads
 * cluster.id back from the configuration, so it depends on the update step having written it.
 * Every validation failure goes through onError, which logs and throws an InstallerException with
 * a specific exit code, so the first bad field stops the whole operation.
 */
package com.elverel.installer.operations;

import com.fasterxml.jackson.core.JsonParseException;
import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.google.common.base.Throwables;
import com.vallalor.certificates.CertManager;
import com.vallalor.certificates.ICertManagerDelegate;
import com.elverel.installer.InstallerException;
import com.elverel.installer.InstallerExitCode;
import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.cli.ServerApi;
import com.elverel.tabadmin.webapp.viewmodels.InitialBootstrapType;
import com.elverel.tabadmin.webapp.viewmodels.TsmResponse;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.Certificate;

import javax.xml.bind.JAXB;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.BOMInputStream;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadBootstrapSettingsOperation extends Operation<Void>
{
    private static Logger s_logger = LoggerFactory.getLogger(LoadBootstrapSettingsOperation.class);

    private final Path m_bootstrapSettingsFile;
    /**
     * The supplier is asked for a manager only in installCertificate, after the certificate field
     * has passed its check.
     */
    private final Supplier<ICertManagerDelegate> m_certManagerSupplier;

    public LoadBootstrapSettingsOperation(
        InstallerConfiguration configuration,
        Supplier<ICertManagerDelegate> certManagerSupplier)
    {
        super(configuration);
        m_bootstrapSettingsFile = configuration.getBootstrapSettingsFile();
        m_certManagerSupplier = certManagerSupplier;

        // A missing file fails here, at construction, with MissingBootstrapFile, before perform
        // can be called.
        if (!Files.exists(m_bootstrapSettingsFile))
        {
            onError(String.format("Bootstrap settings file does not exist at %s", m_bootstrapSettingsFile.toString()), InstallerExitCode.MissingBootstrapFile);
        }
    }

    @Override
    public void perform()
    {
        InitialBootstrapType bootstrapSettings = deserializeBootstrapSettingsFile();

        updateInstallConfiguration(bootstrapSettings);

        installCertificate(bootstrapSettings);
    }

    private InitialBootstrapType deserializeBootstrapSettingsFile()
    {
        // The check is repeated at run time, so a file removed after construction still gives
        // MissingBootstrapFile rather than a read error.
        if (!Files.exists(m_bootstrapSettingsFile))
        {
            onError(String.format("Bootstrap settings file does not exist at %s", m_bootstrapSettingsFile.toString()), InstallerExitCode.MissingBootstrapFile);
        }

        s_logger.info("Deserializing {}", m_bootstrapSettingsFile);
        
        // Try reading using the object mapper first.
        // If there's a parse exception, use JAXB
        TsmResponse response;
        String content;
        // BOMInputStream drops a leading byte-order mark so that neither parser sees it. The lines
        // are joined with no separator, so content holds the file without its line breaks.
        try (InputStream stream = new BOMInputStream(new FileInputStream(m_bootstrapSettingsFile.toFile())))
        {
            content = String.join("", IOUtils.readLines(stream, StandardCharsets.UTF_8));
        }
        catch (IOException e)
        {
            s_logger.error("Failed to read {}", m_bootstrapSettingsFile, e);
            throw new InstallerException(
                "Problem reading bootstrap file from the specified location",
                    InstallerExitCode.BadBootstrapFile,
                e);
        }
        
        // JsonParseException is a subclass of IOException, so it must be caught first. Only syntax
        // errors fall through to JAXB: an XML file fails JSON parsing and is retried as XML, while
        // other IOExceptions, such as JSON that does not map onto TsmResponse, end as
        // BadBootstrapFile.
        try
        {
            response = ServerApi.getObjectMapper().readValue(content, TsmResponse.class);
        }
        catch (JsonParseException e)
        {
            // JAXB.unmarshal reports failure with an unchecked exception, so the IOException
            // clause below does not catch it.
            response = JAXB.unmarshal(new StringReader(content), TsmResponse.class);
        }
        catch (IOException e)
        {
            s_logger.error("Failed to deserialize {}", m_bootstrapSettingsFile, e);
            throw new InstallerException(
                "Problem reading bootstrap file from the specified location",
                    InstallerExitCode.BadBootstrapFile,
                e);
        }
        
        InitialBootstrapType bootstrapType = response.getInitialBootstrapSettings();
        // A parsed response may lack the settings section; this check stops with BadBootstrapFile
        // instead of passing null to the later steps.
        if (bootstrapType == null)
        {
            onError(String.format("No initial bootstrap settings found in %s", m_bootstrapSettingsFile.toString()), InstallerExitCode.BadBootstrapFile);
        }

        return bootstrapType;
    }

    /**
     * Validates five required fields in order: cluster ID, host, port, configuration name and node
     * ID. The first one that is null or empty (or a null port) throws before anything is written.
     * The crypto step runs next and may also throw, so the five connection properties are stored
     * only after both checks pass. The four session-cookie values are copied without checks.
     */
    private void updateInstallConfiguration(InitialBootstrapType bootstrapSettings)
    {
        String clusterId = bootstrapSettings.getClusterId();
        if (Strings.isNullOrEmpty(clusterId))
        {
            onError(String.format("Cluster ID is missing from %s", m_bootstrapSettingsFile.toString()), InstallerExitCode.BadBootstrapFile);
        }

        String controllerHost = bootstrapSettings.getMachineAddress();
        if (Strings.isNullOrEmpty(controllerHost))
        {
            onError(String.format("Controller host is missing from %s", m_bootstrapSettingsFile.toString()), InstallerExitCode.BadBootstrapFile);
        }

        Integer controllerPort = bootstrapSettings.getPort();
        if (controllerPort == null)
        {
            onError(String.format("Controller port is missing from %s", m_bootstrapSettingsFile.toString()), InstallerExitCode.BadBootstrapFile);
        }

        String configName = bootstrapSettings.getConfigurationName();
        if (Strings.isNullOrEmpty(configName))
        {
            onError(String.format("Configuration name is missing from %s", m_bootstrapSettingsFile.toString()), InstallerExitCode.BadBootstrapFile);
        }

        String controllerNodeId = bootstrapSettings.getNodeId();
        if (Strings.isNullOrEmpty(controllerNodeId))
        {
            onError(String.format("Controller node ID is missing from %s", m_bootstrapSettingsFile.toString()), InstallerExitCode.BadBootstrapFile);
        }

        updateConfigurationForCrypto(bootstrapSettings);

        m_configuration.putProperty("cluster.id", clusterId);
        m_configuration.putProperty("server.host", controllerHost);
        m_configuration.putProperty("server.node.id", controllerNodeId);
        m_configuration.putProperty("config.name", configName);
        // controllerPort cannot be null here, because onError above always throws.
        m_configuration.putProperty("tabadmincontroller.port", controllerPort.toString());

        s_logger.info(
            "The worker will be associated with: Controller ID = {}, Controller Host = {}:{}, Cluster = {}, Config Name = {}",
            m_configuration.getProperty("server.node.id"),
            m_configuration.getProperty("server.host"),
            m_configuration.getProperty("tabadmincontroller.port"),
            m_configuration.getProperty("cluster.id"),
            m_configuration.getProperty("config.name"));

        m_configuration.putProperty("bootstrap.cookie.value", bootstrapSettings.getSessionCookieValue());
        m_configuration.putProperty("bootstrap.cookie.user", bootstrapSettings.getSessionCookieUser());
        m_configuration.putProperty("bootstrap.cookie.name", bootstrapSettings.getSessionCookieName());
        // String.valueOf turns the max age into its decimal text; for example 3600 becomes "3600".
        m_configuration.putProperty("bootstrap.cookie.maxAge", String.valueOf(bootstrapSettings.getSessionCookieMaxAge()));
    }

    /**
     * Decodes the certificate text, removes any copy already trusted for this cluster, records the
     * encoded text under bootstrap.ssl.cert, then adds the certificate to the trusted store.
     */
    private void installCertificate(InitialBootstrapType bootstrapSettings)
    {
        String encodedContent = bootstrapSettings.getCertificate();
        if (Strings.isNullOrEmpty(encodedContent))
        {
            onError(String.format("Certificate is missing from %s", m_bootstrapSettingsFile.toString()), InstallerExitCode.BadBootstrapFile);
        }

        ICertManagerDelegate certManager = m_certManagerSupplier.get();

        s_logger.info("Decoding certificate from bootstrap settings");

        // Decoding runs outside the try below, so its failures propagate without the
        // install-failure log line.
        Certificate cert = CertManager.decodeCertificate(encodedContent);

        try
        {
            // Read back from the configuration, where updateInstallConfiguration stored it earlier
            // in perform.
            String clusterId = m_configuration.getProperty("cluster.id");

            // Remove the existing certificate if one is installed
            s_logger.info("Removing the previous certificate if it exists (cluster id: {})", clusterId);
            // Removing first means a rerun with the same certificate starts from a store that no
            // longer holds it.
            certManager.removeCertificateFromTrustedStore (cert, clusterId);

            // Stored between removal and addition, so the property is already set if the add step
            // then fails.
            m_configuration.putProperty("bootstrap.ssl.cert", encodedContent);

            s_logger.info("Installing certificate");
            certManager.addCertificateToTrustedStore(cert, clusterId, true);
        }
        catch (Exception e)
        {
            s_logger.error("Failed to install the certificate. If there are multiple certificates associated with the worker, try deleting them.", e);
            // Unchecked exceptions are rethrown as they are; checked ones are wrapped in a
            // RuntimeException.
            Throwables.throwIfUnchecked(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * When crypto is enabled, both the crypto keystore and the toks keystore must be non-blank,
     * that is not null, empty or whitespace. Each is stored as soon as it passes its check. So if
     * the first passes and the second is blank, bootstrap.crypto.keystore is already written when
     * onError throws. When crypto is disabled, a keystore that is present only logs a warning, and
     * a non-null empty string also counts as present.
     */
    private void updateConfigurationForCrypto(InitialBootstrapType bootstrapSettings)
    {
        boolean cryptoEnabled = bootstrapSettings.getCryptoEnabled();
        String encodedCryptoKeystore = bootstrapSettings.getCryptoKeyStore();
        String encodedToksCryptoKeystore = bootstrapSettings.getToksCryptoKeystore();

        if (cryptoEnabled)
        {
            if (StringUtils.isNotBlank(encodedCryptoKeystore))
            {
                m_configuration.putProperty("bootstrap.crypto.keystore", encodedCryptoKeystore);
                s_logger.info("Bootstrapped crypto keystore stored in installer configuration");
            }
            else
            {
                onError("Secure storage is enabled, but no bootstrapped crypto keystore is present", InstallerExitCode.BadBootstrapFile);
            }

            if (StringUtils.isNotBlank(encodedToksCryptoKeystore))
            {
                m_configuration.putProperty("bootstrap.toks.crypto.keystore", encodedToksCryptoKeystore);
                s_logger.info("Bootstrapped toks crypto keystore stored in installer configuration");
            }
            else
            {
                onError("Secure storage is enabled, but no bootstrapped toks keystore is present", InstallerExitCode.BadBootstrapFile);
            }
        }
        else
        {
            if (encodedCryptoKeystore != null)
            {
                s_logger.warn("Secure storage is disabled, but a bootstrapped crypto keystore is present");
            }

            if (encodedToksCryptoKeystore != null)
            {
                s_logger.warn("Secure storage is disabled, but a bootstrapped toks crypto keystore is present");
            }
        }

        // Reached only if no check threw; it records the flag as the text true or false.
        m_configuration.putProperty("features.SecureSecretStorage", String.valueOf(cryptoEnabled));
    }

    /**
     * Never returns normally; it always throws, which lets callers use each value after its check
     * without further null tests.
     */
    private void onError(final String message, final InstallerExitCode error) throws InstallerException
    {
        s_logger.error(message);

        throw new InstallerException(message, error);
    }
}
