/*
 * Opens an authenticated admin session with the TSM controller through ServerApiFactory. A
 * constructor flag says whether the client is rebuilt first.
 */
package com.elverel.installer.operations;

import com.elverel.installer.Operation;
import com.elverel.installer.ServerApiFactory;
import com.elverel.installer.configuration.InstallerConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VerifyTsmAdminOperation extends Operation<Void> {

    private static Logger s_logger = LoggerFactory.getLogger(VerifyTsmAdminOperation.class);
    private final ServerApiFactory m_serverApiFactory;
    private final boolean m_recreateClient;

    public VerifyTsmAdminOperation(InstallerConfiguration configuration, ServerApiFactory serverApiFactory) {
        // Defaults to reusing the existing client instead of recreating it.
        this(configuration, serverApiFactory, false);
    }

    public VerifyTsmAdminOperation(InstallerConfiguration configuration, ServerApiFactory serverApiFactory,
                                   boolean recreateClient) {

        super(configuration);

        m_serverApiFactory = serverApiFactory;
        m_recreateClient = recreateClient;
    }

    @Override
    public void perform() {
        s_logger.info("Establishing admin session with TSM controller.");

        // The recreate flag is passed straight through, and any failure of the call propagates as
        // the operation's failure.
        m_serverApiFactory.authenticateClient(m_recreateClient);
    }
}
