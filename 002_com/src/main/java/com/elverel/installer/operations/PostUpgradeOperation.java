/*
 * Submits PostUpgradeJob through the AsyncJobRunner with a PostUpgradeJobParam, built from the
 * isPreTsmUpgrade flag given at construction and serialized to a string with Jackson.
 */
package com.elverel.installer.operations;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Throwables;
import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.webapp.asyncjobs.JobDefinitions;
import com.elverel.tabadmin.webapp.asyncjobs.PostUpgradeJobParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the post-upgrade steps on all nodes in a cluster through the PostUpgradeJob.
 */
public class PostUpgradeOperation extends Operation<Void> {

    private static Logger s_logger = LoggerFactory.getLogger(PostUpgradeOperation.class);
    private final AsyncJobRunner m_asyncJobRunner;
    private final ObjectMapper m_mapper;
    /**
     * Fixed at construction; it is the only input to the job parameter.
     */
    private final boolean m_isPreTsmUpgrade;

    public PostUpgradeOperation(InstallerConfiguration configuration,
                                AsyncJobRunner asyncJobRunner,
                                ObjectMapper objectMapper,
                                boolean isPreTsmUpgrade) {
        super(configuration);
        m_beforePerformMessageKey = "upgrader.post_upgrade";
        m_performFailedMessageKey = "upgrader.post_upgrade_failed";
        m_asyncJobRunner = asyncJobRunner;
        m_mapper = objectMapper;
        m_isPreTsmUpgrade = isPreTsmUpgrade;
    }

    @Override
    public void perform() {
        s_logger.info("Running post-upgrade steps on all cluster nodes.");
        PostUpgradeJobParam param = new PostUpgradeJobParam(m_isPreTsmUpgrade);

        try {
            // Serialize the param from a java object to a string
            String serializedParam = m_mapper.writeValueAsString(param);
            m_asyncJobRunner.run(JobDefinitions.PostUpgradeJob.toString(), serializedParam);
            return;
        } catch (Exception e) {
            // Checked exceptions, such as Jackson's JsonProcessingException, are wrapped in a
            // RuntimeException, while unchecked ones are rethrown unchanged.
            Throwables.throwIfUnchecked(e);
            throw new RuntimeException(e);
        }
    }
}
