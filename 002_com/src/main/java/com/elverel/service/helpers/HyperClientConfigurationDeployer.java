package com.elverel.service.helpers;

import com.google.common.base.Strings;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.tabadmin.certmanager.HyperSecurityHelper;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deploys what a client of Hyper needs to reach it over TLS on premises: the Hyper server's
 * certificate (hyper.ssl.cert.bytes, Base64) written to hyper_certs/hyper.root.crt in the client
 * service's config directory, which the client verifies the server against. The server's key is
 * never written here. A certificate no longer in the configuration is removed; online deployments
 * have no on-premises Hyper TLS, so nothing is written there.
 */
public class HyperClientConfigurationDeployer {
    private static final Logger LOGGER = LoggerFactory.getLogger(HyperClientConfigurationDeployer.class);

    private final TabServiceEnvironment m_tabServiceEnvironment;
    private final IConfigurationSettings m_config;

    public HyperClientConfigurationDeployer(TabServiceEnvironment tabServiceEnvironment, IConfigurationSettings config) {
        m_tabServiceEnvironment = tabServiceEnvironment;
        m_config = config;
    }

    public void deploy() throws IOException {
        HyperSecurityHelper helper = new HyperSecurityHelper(m_tabServiceEnvironment.getConfigDir(), m_config);
        Path certPath = helper.getCertFileGenerationPath();
        boolean isOnline = m_config.getBoolean("saas.enabled", false) || m_config.getBoolean("public.enabled", false);
        String cert = m_config.getString("hyper.ssl.cert.bytes");
        if (isOnline || Strings.isNullOrEmpty(cert)) {
            if (Files.deleteIfExists(certPath)) {
                LOGGER.info("Removed the Hyper certificate {} of {}", certPath, m_tabServiceEnvironment.getUniqueName());
            }
            return;
        }
        Files.createDirectories(helper.getHyperCertGenerationDir());
        Files.write(certPath, Base64.getDecoder().decode(cert));
        LOGGER.info("Deployed the Hyper certificate {} of {}", certPath, m_tabServiceEnvironment.getUniqueName());
    }
}
