/*
 * Submits InitializeIndexAndSearchServerJob through the AsyncJobRunner only when the version being
 * upgraded from matches VERSIONS_WITH_ELASTICSERVER_REGEX; otherwise it logs that the step is
 * skipped.
 */
package com.elverel.installer.operations;

import com.elverel.installer.InstallerException;
import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.webapp.asyncjobs.JobDefinitions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InitializeIndexAndSearchServerOnUpgradeOperation extends Operation<Void> {
    private static Logger s_logger = LoggerFactory
    .getLogger(InitializeIndexAndSearchServerOnUpgradeOperation.class);

    /**
     * String.matches needs the whole version to fit: it must start with 2019, 2020 or 2021
     * followed by a digit from 1 to 4. So 20201.3 matches, while 20195.0 and 20221.0 do not.
     */
    private static final String VERSIONS_WITH_ELASTICSERVER_REGEX =
                                        "(^20(19|20|21)[1-4].*)";
    private final AsyncJobRunner m_asyncJobRunner;

    /** Initializes the Index and Search Server when upgrading from a version matching
     *  VERSIONS_WITH_ELASTICSERVER_REGEX.
     */
    public InitializeIndexAndSearchServerOnUpgradeOperation(InstallerConfiguration configuration,
                                                AsyncJobRunner asyncJobRunner) {
        super(configuration);
            m_beforePerformMessageKey = "upgrader.initializing_index_and_search_server";
            m_performFailedMessageKey = "upgrader.initializing_index_and_search_server_failed";
            m_asyncJobRunner = asyncJobRunner;
    }

    @Override
    public void perform() {
        String oldVersion = m_configuration.getOldVersion();
        if (oldVersion.matches(VERSIONS_WITH_ELASTICSERVER_REGEX)) {
            s_logger.info("Initializing Index and Search Server.");
            try {
                    // The job is run with a null parameter.
                    m_asyncJobRunner.run(
                            JobDefinitions.InitializeIndexAndSearchServerJob.toString(), null);
            } catch (Exception exception) {
                // Any failure is wrapped in an InstallerException carrying the failure message key
                // set in the constructor.
                throw new InstallerException("Error initializing Index and Search Server",
                        exception).setMessageKey(m_performFailedMessageKey);
            }
        } else {
            s_logger.info("Skipping Index and Search Server initialization since the upgrade is"
                    + " from version " + oldVersion + ".");
        }
    }
}
