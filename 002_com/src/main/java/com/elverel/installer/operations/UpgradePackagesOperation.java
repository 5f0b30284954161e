/*
 * Upgrades every business service that is not yet at the installer's target version in a single
 * topology change, delegating to UpgradeServicesHelper.upgradeInDeployedState with three
 * callbacks. The first callback chooses services to move to the new version. The second chooses
 * deprecated services to drop from each node, and the third maps a service to its replacement
 * name. The deprecated set and the replacement map are filled in the constructor, where a Linux
 * feature flag read from the initial configuration can also mark tabsvc as deprecated.
 */
package com.elverel.installer.operations;

import com.google.common.collect.ImmutableSet;
import com.sun.jna.Platform;
import com.elverel.installer.InstallerException;
import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.service.ServiceConfiguration;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.topology.ControllerRequestedService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Upgrades business server packages in one big swoop. Assumes everything else is
 *  upgraded.
 *
 */
public class UpgradePackagesOperation extends Operation<Void> {

    private static Logger s_logger = LoggerFactory.getLogger(UpgradePackagesOperation.class);
    /**
     * Services named here never satisfy serviceNotAtRequestedVersion, so this operation leaves
     * their version as it finds it.
     */
    private static final Set<String> EXCLUDED_SERVICES = ImmutableSet.of(ServiceConfiguration.TABADMINAGENT.getServiceName(),
                                                                         ServiceConfiguration.TABADMINCONTROLLER.getServiceName(),
                                                                         ServiceConfiguration.ZOOKEEPER.getServiceName(),
                                                                         ServiceConfiguration.CLIENTFILESERVICE.getServiceName());
    private final IConfiguration m_initialConfiguration;
    private final String m_versionToUpgradeTo;
    /**
     * A service whose name is in this set is removed from its node rather than upgraded, because
     * the helper filters out removals before it maps any versions.
     */
    private Set<String> m_deprecatedServices = new HashSet<>();
    /**
     * Maps an old service name to its new name. The mapping is applied only to services that also
     * pass serviceNotAtRequestedVersion.
     */
    private Map<String, String> m_servicesReplaced = new HashMap<>();

    private final UpgradeServicesHelper m_upgradeServicesHelper;
    
    public UpgradePackagesOperation(InstallerConfiguration configuration,
                                    IConfiguration initialConfiguration,
                                    UpgradeServicesHelper upgradeServicesHelper,
                                    AsyncJobRunner asyncJobRunner) {
        super(configuration);

        m_initialConfiguration = initialConfiguration;
        m_beforePerformMessageKey = "upgrader.upgrade_packages";
        m_performFailedMessageKey = "upgrader.upgrade_packages_failed";

        m_versionToUpgradeTo = configuration.getVersion();

        m_deprecatedServices.add("background");
        m_deprecatedServices.add("flowqueryservice");

        m_servicesReplaced.put(ServiceConfiguration.ELASTICSERVER.getServiceName(),
                               ServiceConfiguration.INDEXANDSEARCHSERVER.getServiceName());
        // This check reads m_initialConfiguration, so it has to stay after that field is assigned
        // above.
        if (isNoTabsvcOnLinuxEnabled()) {
            m_deprecatedServices.add("tabsvc");
        }

        m_upgradeServicesHelper = upgradeServicesHelper;
    }

    @Override
    public void perform() {
        try {
            s_logger.info("Upgrading business services.");
            m_upgradeServicesHelper.upgradeInDeployedState(this::serviceNotAtRequestedVersion, this::serviceDeprecated, this::getServiceReplacement);
        } catch (Exception e) {
            throw new InstallerException("Error performing packages upgrade", e)
                    .setMessageKey("upgrader.upgrade_packages_error");
        }
    }

    private boolean serviceNotAtRequestedVersion(ControllerRequestedService s) {
        // Example: a service at "2020.4.0" with target "2021.1.0" that is not excluded returns
        // true. The comparison ignores case, so a version that differs from the target only in
        // letter case counts as already upgraded.
        return !s.getVersion().equalsIgnoreCase(m_versionToUpgradeTo) && !EXCLUDED_SERVICES.contains(s.getName());
    }

    private boolean serviceDeprecated(ControllerRequestedService s) {
        return m_deprecatedServices.contains(s.getName());
    }

    private Optional<String> getServiceReplacement(ControllerRequestedService s) {
        // Empty when the name has no entry, so the helper keeps the service's original name.
        return Optional.ofNullable(m_servicesReplaced.get(s.getName()));
    }

    private boolean isNoTabsvcOnLinuxEnabled() {
        boolean noTabsvcOnLinux = false;
        try {
            // On any other platform the property is never read and tabsvc is not marked
            // deprecated.
            if (Platform.isLinux()) {
                // A null property value would throw when unboxed at the if below. That exception
                // is caught like any read failure and leaves the flag false.
                Boolean property = m_initialConfiguration.getRequiredProperty("features.TsmNoTabsvcOnLinux", Boolean.class);
                if (property) {
                    noTabsvcOnLinux = true;
                }
            }
        } catch (Exception ex) {
            // an unreadable property is treated as disabled
        }
        return noTabsvcOnLinux;
    }

}
