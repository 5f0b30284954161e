/*
 * Verifies that Active Directory can be reached by opening a TabWinLDAP connection with the
 * domain, ports and credentials from the initial configuration, then closing it at once. Success
 * simply means no exception was thrown. The setting keys come from
 * VerifyIdentityStoreConfigurationOperation, which calls this helper.
 */
package com.elverel.installer.operations;

import com.google.common.base.Strings;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.winldap.dll.TabWinLDAP;
import com.elverel.winldap.dll.TabWinLDAPException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VerifyIdentityStoreConfigurationHelper {
    private static Logger s_logger = LoggerFactory.getLogger(VerifyIdentityStoreConfigurationHelper.class);
    private final IConfiguration m_initialConfiguration;

    public VerifyIdentityStoreConfigurationHelper(IConfiguration initialConfiguration) {
        m_initialConfiguration = initialConfiguration;
    }

    // Verify that TSM is connected to the Active Directory with User defined settings
    public void verifyTabWinLdapConnectivity() {
        //User defined Active Directory settings
        final String domain = m_initialConfiguration.getProperty(VerifyIdentityStoreConfigurationOperation.WGSERVER_DOMAIN_FQDN);
        // Both ports must be present and numeric; otherwise Long.parseLong throws a
        // NumberFormatException, which is not wrapped here.
        final long port = Long.parseLong(m_initialConfiguration.getProperty(VerifyIdentityStoreConfigurationOperation.WGSERVER_LDAP_PORT));
        final long sslPort = Long.parseLong(m_initialConfiguration.getProperty(VerifyIdentityStoreConfigurationOperation.WGSERVER_LDAP_SSL_PORT));
        // A missing username or password becomes an empty string instead of null.
        final String username = Strings.nullToEmpty(m_initialConfiguration.getProperty(VerifyIdentityStoreConfigurationOperation.WGSERVER_DOMAIN_USERNAME));
        final String password = Strings.nullToEmpty(m_initialConfiguration.getProperty(VerifyIdentityStoreConfigurationOperation.WGSERVER_DOMAIN_PASSWORD));
        TabWinLDAP conn = null;
        try {
            conn = new TabWinLDAP(domain, port, sslPort, username, password, false);
        } catch (final TabWinLDAPException winLDAPException) {
            s_logger.warn("Could not establish connection to Active Directory: ", winLDAPException);
            // conn stays null when the constructor throws, so the finally block closes only a
            // connection that was actually opened.
            throw new RuntimeException("Could not establish connection to AD", winLDAPException);
        } finally {
            if(conn != null) {
                conn.Close();
            }
        }
    }
}
