/*
 * When the helper reports that an external repository upgrade is due, loads the pending external
 * repository settings and writes them through the server API. It then promotes the pending
 * configuration and deploys it, together with the currently requested topology, via the async job
 * runner. When no upgrade is due, it only logs.
 */
package com.elverel.installer.operations;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.installer.Operation;
import com.elverel.installer.ServerApiFactory;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.cli.Console;
import com.elverel.tabadmin.cli.ServerApi;
import com.elverel.tabadmin.webapp.viewmodels.ExternalRepositorySettingsType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UseNewExternalRepositorySettingsOperation extends Operation<Void> {

    private static final Logger LOGGER = LoggerFactory.getLogger(UseNewExternalRepositorySettingsOperation.class);

    private final ObjectMapper m_mapper;
    private final ExternalRepositoryUpgradeHelper m_helper;
    private final ServerApiFactory m_serverApiFactory;
    private final AsyncJobRunner m_asyncJobRunner;

    public UseNewExternalRepositorySettingsOperation(InstallerConfiguration configuration,
                                                     ExternalRepositoryUpgradeHelper helper,
                                                     ServerApiFactory factory,
                                                     AsyncJobRunner asyncJobRunner,
                                                     ObjectMapper mapper) {
        super(configuration);

        m_helper = helper;
        m_serverApiFactory = factory;
        m_asyncJobRunner = asyncJobRunner;
        m_mapper = mapper;
    }

    @Override
    public void perform() {
        if (m_helper.needsExternalRepositoryUpgrade()) {
            Console.infoLoc("upgrader.update_external_repository");
            // The settings come from the helper's pending copy rather than from the server.
            ExternalRepositorySettingsType settings = m_helper.loadPendingExternalRepositorySettings();
            updateConfigToUseUpgradedExternalRepository(settings);
        } else {
            LOGGER.info("We are not using an external repository");
        }
    }

    /**
     * Public, so a caller that already holds settings can apply them without the needs-upgrade
     * check in perform.
     */
    public void updateConfigToUseUpgradedExternalRepository(ExternalRepositorySettingsType settings) {
        ServerApi client = m_serverApiFactory.getClient();
        // The update is made before promotion, so the promote call below acts on configuration
        // that already includes these settings. The second argument is passed as true.
        client.updateExternalRepository(settings, true);
        // The version returned by the promotion is the one deployed. It is paired with whatever
        // topology version is requested at that moment.
        String newRequestedConfigurationVersion = client.promotePendingConfiguration();
        String requestedTopologyVersion = client.getRequestedTopologyVersion();
        deployConfigAndTopology(m_asyncJobRunner, m_mapper, newRequestedConfigurationVersion, requestedTopologyVersion);
    }
}
