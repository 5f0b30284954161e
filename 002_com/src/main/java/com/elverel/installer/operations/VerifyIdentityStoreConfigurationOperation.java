/*
 * Pre-flight check that Active Directory can be reached before an upgrade on Windows. perform
 * reads the authentication type and the insecure-connection flag from the initial configuration.
 * When AD is in use and insecure connections are not allowed, it hands the connection test to
 * VerifyIdentityStoreConfigurationHelper. The key constants are protected and are also read by
 * that helper.
 */
package com.elverel.installer.operations;

import com.sun.jna.Platform;
import com.elverel.installer.Operation;
import com.elverel.installer.PreFlightCheckException;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.util.UrlHelper;

import java.util.Locale;

public class VerifyIdentityStoreConfigurationOperation extends Operation<Void> {
    private static final String LOC_FAILED_MESSAGE_KEY = "upgrader.verify_identity_store_configuration_error";
    protected static final String DOMAIN_ALLOW_INSECURE_CONNECTION_KEY = "wgserver.domain.allow_insecure_connection";
    protected static final String WGSERVER_AUTHENTICATE = "wgserver.authenticate";
    protected static final String AD_DIRECTORY_TYPE = "activedirectory";
    protected static final String WGSERVER_DOMAIN_FQDN = "wgserver.domain.fqdn";
    protected static final String WGSERVER_LDAP_PORT = "wgserver.domain.port";
    protected static final String WGSERVER_LDAP_SSL_PORT = "wgserver.domain.ssl_port";
    protected static final String WGSERVER_DOMAIN_USERNAME = "wgserver.domain.username";
    protected static final String WGSERVER_DOMAIN_PASSWORD = "wgserver.domain.password";

    private final IConfiguration m_initialConfiguration;
    private final VerifyIdentityStoreConfigurationHelper m_verifyIdentityStoreConfigurationHelper;

    public VerifyIdentityStoreConfigurationOperation(final InstallerConfiguration configuration,
            IConfiguration initialConfiguration, VerifyIdentityStoreConfigurationHelper verifyIdentityStoreConfigurationHelper) {
        super(configuration);
        m_initialConfiguration = initialConfiguration;
        m_verifyIdentityStoreConfigurationHelper = verifyIdentityStoreConfigurationHelper;
        m_beforePerformMessageKey = "upgrader.verify_identity_store_configuration";
    }

    public void perform() {
        // Only handles Active Directory on Windows.
        if(!Platform.isLinux() && m_initialConfiguration.getProperty(WGSERVER_AUTHENTICATE).equalsIgnoreCase(AD_DIRECTORY_TYPE)) {
            // Defaults to false when the key is absent, so the connectivity test runs unless the
            // setting is explicitly true.
            final boolean allowInsecureConnection = m_initialConfiguration.getProperty(DOMAIN_ALLOW_INSECURE_CONNECTION_KEY, Boolean.class, false);
            if (allowInsecureConnection) {
                return; // do not check ActiveDirectory connection if insecure connection setting exists in initial config
            }
            try {
                m_verifyIdentityStoreConfigurationHelper.verifyTabWinLdapConnectivity();
            } catch (final Exception ex) {
                final String serverTSMUpgradeHelpLink = UrlHelper.getUrlByToken("server-tsm_upgrade-ad",
                    Locale.getDefault().toString());
                throw new PreFlightCheckException("Could not establish connection to Active Directory")
                	.setMessageKey(LOC_FAILED_MESSAGE_KEY)
                	.setMessageArgs(serverTSMUpgradeHelpLink);
            }
        }
    }
}
