/*
 * Carries the old server's Server Authorization to Run setting across an upgrade. perform gets a
 * client from the ServerApiFactory, reads serverauthorizationtorun.enabled from the requested
 * configuration, and acts only when that value is false or the key is absent. In that case it
 * pushes a one-key delta holding false through the inherited applyConfigurationAndForceKeys, using
 * the injected job runner and object mapper. A true value changes nothing and is only logged.
 */
package com.elverel.installer.operations;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.installer.Operation;
import com.elverel.installer.ServerApiFactory;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.cli.ServerApi;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * When the Server Authorization to Run preference is off on the old server,
 * persists that value to the newly installed server during upgrade.
 */
public class SelectLicensingPlatformDuringUpgradeOperation extends Operation<Void> {
    private static final Logger LOGGER = LoggerFactory.getLogger(SelectLicensingPlatformDuringUpgradeOperation.class);

    private final ServerApiFactory m_serverApiFactory;
    private final AsyncJobRunner m_asyncJobRunner;
    private final ObjectMapper m_objectMapper;

    public SelectLicensingPlatformDuringUpgradeOperation(final InstallerConfiguration config, ServerApiFactory serverApiFactory, AsyncJobRunner asyncJobRunner, ObjectMapper objectMapper) {
        super(config);
        m_serverApiFactory = serverApiFactory;
        m_asyncJobRunner = asyncJobRunner;
        m_objectMapper = objectMapper;
    }

    @Override
    public void perform() {
        ServerApi serverApi = m_serverApiFactory.getClient();
        final Map<String,Object> serverConfig = serverApi.getRequestedConfiguration().getConfigKeys();

        // The value is turned into text and parsed with Boolean.valueOf, so only a
        // case-insensitive "true" yields true. For example, "TRUE" gives true, while "yes" or a
        // missing key (default false) gives false.
        boolean oldServerServerATRValue = Boolean.valueOf(serverConfig.getOrDefault("serverauthorizationtorun.enabled", false).toString());
        LOGGER.info("Existing server ServerAuthorizationToRunEnabled value: " + oldServerServerATRValue);
        if(oldServerServerATRValue == false) {
            Map<String, Object> configurationDelta = new HashMap<>();
            // The delta always carries false here, since this branch runs only for that value.
            configurationDelta.put("serverauthorizationtorun.enabled", oldServerServerATRValue);
            applyConfigurationAndForceKeys(m_asyncJobRunner, m_objectMapper, serverApi, configurationDelta);
            LOGGER.info("Existing server ServerAuthorizationToRunEnabled value updated to new server user config");
        } else {
            LOGGER.info("Existing server ServerAuthorizationToRunEnabled value not needed to be updated");
        }

    }
}
