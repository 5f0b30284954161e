/*
 * Ensures that a custom service run-as user has a password in the server configuration. perform
 * reads the requested configuration through the server API. When the run-as user differs from the
 * network service user, it applies the password from the installer configuration; if that is
 * missing and the server stores none, it uses one typed at the console. setRunasUserPassword
 * stages the user as pending configuration, promotes it, and deploys the resulting configuration
 * and topology versions through the async job runner.
 */
package com.elverel.installer.operations;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.commandline.commons.LocalizedString;
import com.elverel.installer.Operation;
import com.elverel.installer.ServerApiFactory;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.cli.SecretsHelper;
import com.elverel.tabadmin.cli.ServerApi;
import com.elverel.tabadmin.webapp.viewmodels.RunAsUserType;
import com.elverel.tabadmin.webapp.viewmodels.TsmRequest;
import com.elverel.tabadmin.webapp.viewmodels.TsmResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes sure a password is set for a custom run-as user, prompting for it if needed
 */
public class VerifyCustomRunAsUserCredentialsOperation extends Operation<Void> {
    private static Logger s_logger = LoggerFactory.getLogger(VerifyCustomRunAsUserCredentialsOperation.class);
    private ServerApiFactory m_serverApiFactory;
    private final ObjectMapper m_mapper;
    private final AsyncJobRunner m_asyncJobRunner;
    private final LocalizedString m_loc;

    public VerifyCustomRunAsUserCredentialsOperation(InstallerConfiguration configuration, ObjectMapper objectMapper, AsyncJobRunner asyncJobRunner, LocalizedString loc, ServerApiFactory serverApiFactory) {
        super(configuration);
        m_mapper = objectMapper;
        m_asyncJobRunner = asyncJobRunner;
        m_serverApiFactory = serverApiFactory;
        m_loc = loc;
        m_beforePerformMessageKey = "upgrader.runas_user_verification";
        m_performFailedMessageKey = "upgrader.runas_user_verification_failed";
   }


    public void perform() {

        ServerApi serverApi = this.m_serverApiFactory.getClient();
        TsmResponse response = serverApi.getRequestedConfiguration();
        String runAsUsername = (String) response.getConfigKeys().get("service.runas.username");
        // The run-as name is compared with the configured network service user value. A match
        // means the default account is in use, so no password is needed.
        if (runAsUsername.equals(response.getConfigKeys().get("service.windows.network_service_user"))) {
            s_logger.info("No custom runas user found.");
            return; // no custom runas user, so nothing to do here
        }
        // A password supplied in the installer configuration takes precedence and is applied even
        // when the server already stores one.
        String newPassword = m_configuration.getProperty("service.runas.password");
        if (newPassword != null) {
            setRunasUserPassword(serverApi,runAsUsername, newPassword);
        } else {
            if (response.getConfigKeys().containsKey("service.runas.password")) {
                s_logger.info("Custom runas user password is already set.");
                return;
            } else {
                s_logger.info("Custom runas user password is not set.");
                // Prompts only when neither the installer configuration nor the server
                // configuration holds a password.
                newPassword = SecretsHelper.getSecretFromConsole(
                    this.m_loc.getString("service_runas_password.prompt"));
                setRunasUserPassword(serverApi,runAsUsername, newPassword);
            }
        }
    }

    private void setRunasUserPassword(ServerApi serverApi, String username, String newPassword) {
        RunAsUserType runAsUser = new RunAsUserType().setName(username).setPassword(newPassword);
        TsmRequest request = new TsmRequest();
        request.setConfigEntity(runAsUser);
        // The order matters. The pending change is staged under runAsUser, then promotion returns
        // the configuration version. That version is deployed together with the requested topology
        // version read afterwards.
        serverApi.setPendingConfiguration(request, "runAsUser");
        //promote the pending topology and configuration
        String requestedConfigurationVersion = serverApi.promotePendingConfiguration();
        String requestedTopologyVersion = serverApi.getRequestedTopologyVersion();
        deployConfigAndTopology(m_asyncJobRunner, m_mapper, requestedConfigurationVersion,
                requestedTopologyVersion);
    }
}
