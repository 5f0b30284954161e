package com.elverel.tabadmin.configuration;

import com.elverel.service.TabServiceEnvironment;
import com.elverel.tabadmin.firewall.Firewall;
import com.elverel.tabadmin.firewall.IFirewall;

import java.io.IOException;

import org.apache.commons.lang.SystemUtils;

/**
 * Opens and closes the firewall exception that lets a service's program accept connections. The
 * firewall is managed on Windows only; elsewhere there is no manager.
 */
public class AppFirewallManager {
    private final IFirewall m_firewall;
    private final TabServiceEnvironment m_tabServiceEnvironment;

    AppFirewallManager(IFirewall firewall, TabServiceEnvironment tabServiceEnvironment) {
        m_firewall = firewall;
        m_tabServiceEnvironment = tabServiceEnvironment;
    }

    /** The manager of the service's firewall exception, or null where the firewall is not managed. */
    public static AppFirewallManager newInstance(IConfigurationSettings config, TabServiceEnvironment tabServiceEnvironment) {
        if (!SystemUtils.IS_OS_WINDOWS) {
            return null;
        }
        return new AppFirewallManager(new Firewall(), tabServiceEnvironment);
    }

    /** Lets the service's program accept connections from anywhere. */
    public void open() throws IOException {
        m_firewall.open(m_tabServiceEnvironment.getUniqueDisplayName(), getProgram(), Firewall.FirewallScope.ALL);
    }

    /** Removes the service program's exception. */
    public void close() throws IOException {
        m_firewall.close(getProgram());
    }

    private String getProgram() {
        return m_tabServiceEnvironment.getAbsolutePathToServiceBinary().toString();
    }
}
