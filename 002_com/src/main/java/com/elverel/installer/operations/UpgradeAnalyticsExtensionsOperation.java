/*
 * Ports analytics extensions settings during upgrade by submitting the
 * UpgradeAnalyticsExtensionsJob through AsyncJobRunner. It runs only when the old version from the
 * configuration matches PRE_NAMED_CONNECTIONS_REGEX; otherwise it logs and returns. The job
 * parameter is built from the old version, serialized to JSON with the injected ObjectMapper, and
 * sent along with the job name.
 */
package com.elverel.installer.operations;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.installer.InstallerException;
import com.elverel.installer.Operation;
import com.elverel.installer.ServerApiFactory;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.webapp.asyncjobs.AnalyticsExtensionsUpgradeParam;
import com.elverel.tabadmin.webapp.asyncjobs.JobDefinitions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpgradeAnalyticsExtensionsOperation extends Operation<Void> {

    /**
     * The s_logger instance used to log output for the UpgradeAnalyticsExtensionsOperation operation
     */
    private static Logger s_logger = LoggerFactory.getLogger(UpgradeAnalyticsExtensionsOperation.class);

    private final static String EXTSVC_CONNECTION_TYPE = "vizqlserver.extsvc.type";
    private final static String EXTSVC_SCRIPTS_DISABLED = "vizqlserver.script.disabled";
    /**
     * Matches versions beginning "2019" or "2020" followed directly by a digit 1 to 4, or
     * beginning "20211". For example, "20203.1" and "20211.0" match, while "20212.0" and "2020.1"
     * do not, because the character after "2020" must be 1 to 4.
     */
    private final static String PRE_NAMED_CONNECTIONS_REGEX = "(^20(19|20)[1-4].*)|(^20211.*)";

    private final ServerApiFactory m_serverApiFactory;
    private final AsyncJobRunner m_asyncJobRunner;
    private final ObjectMapper m_mapper;

    public UpgradeAnalyticsExtensionsOperation(InstallerConfiguration configuration,
            ServerApiFactory serverApiFactory,
            AsyncJobRunner asyncJobRunner,
            ObjectMapper objectMapper) {
        super(configuration);
        this.m_beforePerformMessageKey = "upgrader.upgrade_analytics_extensions";
        this.m_performFailedMessageKey = "upgrader.upgrade_analytics_extensions_failed";

        this.m_serverApiFactory = serverApiFactory;
        this.m_asyncJobRunner = asyncJobRunner;
        this.m_mapper = objectMapper;
    }

    @Override
    public void perform() {
        // getOldVersion must not return null: matches is called outside the try, so a null would
        // throw a NullPointerException that is not wrapped.
        String oldVersion = m_configuration.getOldVersion();

        // String.matches needs the whole string to match; the trailing .* in each branch lets any
        // suffix through.
        if (!oldVersion.matches(PRE_NAMED_CONNECTIONS_REGEX)) {
            s_logger.info("Skipping porting Analytics Extensions settings, since it is upgrading from version " +
                    oldVersion + ".");
            return;
        }

        s_logger.info("Upgrading Analytics Extensions.");

        AnalyticsExtensionsUpgradeParam param = new AnalyticsExtensionsUpgradeParam(oldVersion);

        try {
            // Serialization errors from writeValueAsString are caught together with job failures.
            m_asyncJobRunner.run(
                    JobDefinitions.UpgradeAnalyticsExtensionsJob.toString(),
                    m_mapper.writeValueAsString(param));
        } catch (Exception exception) {
            // Reuses m_performFailedMessageKey as the message key rather than a separate error
            // key.
            throw new InstallerException(
                    "Error upgrading Analytics Extension",
                    exception)
                    .setMessageKey(this.m_performFailedMessageKey);
        }
    }
}
