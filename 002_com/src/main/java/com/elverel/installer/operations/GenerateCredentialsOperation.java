/*
 * Submits GenerateCredentialsJob by its enum name through the AsyncJobRunner, with no job
 * parameter; all credential work is left to the job.
 */
package com.elverel.installer.operations;

import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.webapp.asyncjobs.JobDefinitions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Installer Operation to run GenerateCredentialsJob in tabadmincontroller. */
public class GenerateCredentialsOperation extends Operation<Void> {
    private static Logger s_logger = LoggerFactory.getLogger(GenerateCredentialsOperation.class);

    private final AsyncJobRunner m_asyncJobRunner;

    public GenerateCredentialsOperation(InstallerConfiguration configuration,
                                        AsyncJobRunner asyncJobRunner) {
        super(configuration);
        m_asyncJobRunner = asyncJobRunner;
        // Sets the inherited before-perform and failure message keys, the same pattern the other
        // job-submitting operations here follow.
        m_beforePerformMessageKey = "upgrader.generate_credentials";
        m_performFailedMessageKey = "upgrader.generate_credentials_failed";
    }

    @Override
    public void perform() {
        s_logger.info("Submitting GenerateCredentialsJob to controller.");
        // The enum constant's toString supplies the job name handed to the runner.
        m_asyncJobRunner.run(JobDefinitions.GenerateCredentialsJob.toString());
    }
}
