/*
 * Upgrades the agent and controller services by passing name-based filters to
 * UpgradeServicesHelper.upgradeAndInstallServices, which rewrites the pending topology, promotes
 * it and waits for the changed services. When the previously installed version matches
 * PRE_20201_TSM_VERSION_REGEX, the agent gets its own pass before the controller. Otherwise a
 * single pass covers both services. Any failure from either pass is rethrown as an
 * InstallerException carrying its own message key.
 */
package com.elverel.installer.operations;

import com.google.common.collect.ImmutableSet;
import com.elverel.installer.InstallerException;
import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.service.ServiceConfiguration;
import com.elverel.tabadmin.topology.ControllerRequestedService;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Installer Operation for upgrading Agent and Controller.
 */
public class UpgradeCoreServicesOperation extends Operation<Void> {

    private static final Logger LOGGER = LoggerFactory.getLogger(UpgradeCoreServicesOperation.class);

    /**
     * Matches old versions that begin with 10, 2018 or 2019: "2019.4.1" matches and "2020.1.0"
     * does not. String.matches needs the whole string to match, so the trailing .* is required.
     */
    private static final String PRE_20201_TSM_VERSION_REGEX = "^((10)|(2018)|(2019)).*";

    /**
     * Names tested by isAgentOrController in the single combined pass.
     */
    public static final Set<String> SERVICES
            = ImmutableSet.<String>builder()
                          .add(ServiceConfiguration.TABADMINAGENT.getServiceName())
                          .add(ServiceConfiguration.TABADMINCONTROLLER.getServiceName())
                          .build();

    private final UpgradeServicesHelper m_upgradeServicesHelper;

    public UpgradeCoreServicesOperation(InstallerConfiguration configuration,
                                        UpgradeServicesHelper upgradeServicesHelper) {
        super(configuration);
        m_beforePerformMessageKey = "upgrader.upgrade_core";
        m_performFailedMessageKey = "upgrader.upgrade_core_failed";
        m_upgradeServicesHelper = upgradeServicesHelper;
    }

    @Override
    public void perform() {
        try {
            // Two calls mean two topology submissions, and the helper waits for each one's
            // services before returning, so the controller pass starts only after the new agent
            // has reported in.
            if (isSeparateAgentUpgradeRequired()) {
                LOGGER.info("Upgrading tabadminagent");
                // Each method reference is the predicate that chooses which services the helper
                // moves to the target version.
                m_upgradeServicesHelper.upgradeAndInstallServices(this::isAgent);

                LOGGER.info("Upgrading tabadmincontroller");
                m_upgradeServicesHelper.upgradeAndInstallServices(this::isController);
            } else {
                LOGGER.info("Upgrading tabadminagent and tabadmincontroller");
                m_upgradeServicesHelper.upgradeAndInstallServices(this::isAgentOrController);
            }
        } catch (Exception e) {
            // If the agent pass throws, the controller pass is never attempted, and the cause
            // stays attached to the wrapper.
            throw new InstallerException("Error performing core services upgrade", e)
                    .setMessageKey("upgrader.upgrade_core_error");
        }
    }

    private boolean isSeparateAgentUpgradeRequired() {
        return m_configuration.getOldVersion().matches(PRE_20201_TSM_VERSION_REGEX);
    }

    private boolean isAgent(ControllerRequestedService service) {
        return ServiceConfiguration.TABADMINAGENT.getServiceName().equals(service.getName());
    }

    private boolean isController(ControllerRequestedService service) {
        return ServiceConfiguration.TABADMINCONTROLLER.getServiceName().equals(service.getName());
    }

    private boolean isAgentOrController(ControllerRequestedService service) {
        return SERVICES.contains(service.getName());
    }
}
