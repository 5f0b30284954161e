/*
 * Asks the server API for the server's initialization state and fails the pre-flight check unless
 * the state is Initialized or Upgrading.
 */
package com.elverel.installer.operations;

import com.elverel.installer.Operation;
import com.elverel.installer.PreFlightCheckException;
import com.elverel.installer.ServerApiFactory;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.webapp.viewmodels.InitializationStateType;

public class VerifyServerInitializationStateOperation extends Operation<Void> {

    private final ServerApiFactory m_serverApiFactory;

    public VerifyServerInitializationStateOperation(
        InstallerConfiguration configuration, ServerApiFactory serverApi) {
        super(configuration);

        m_serverApiFactory = serverApi;

        m_beforePerformMessageKey = "upgrader.verify_initialized_state";
        m_performFailedMessageKey = "upgrader.verify_initialized_failed";
    }

    @Override
    public void perform() {
        InitializationStateType initState = m_serverApiFactory.getClient().getServerInfo().
                getInitializationState();

        // Any other state, including null, fails the check. The state is passed as the message
        // argument so the user sees the actual value.
        if (initState != InitializationStateType.Initialized &&
            initState != InitializationStateType.Upgrading) {
            throw new PreFlightCheckException(
                    "Upgrade requires server to be in Initialized or Upgrading state"
            ).setMessageKey("upgrader.verify_initialzed_state_error").setMessageArgs(initState);
        }

    }
}
