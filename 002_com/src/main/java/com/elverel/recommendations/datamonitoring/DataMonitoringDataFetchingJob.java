/*
 * Runs one data-fetching pass for a single sheet and records its outcome in job history. execute
 * creates a history row, impersonates the sheet owner through the authorization service, opens a
 * VQL session as that user, and asks DataFetchingGate whether the sheet may be fetched. Sheets
 * that pass go to SheetProcessor, which the constructor builds around a ViewProcessor that shares
 * the same fetchers, serializer and configs. Every outcome after the row is created updates that
 * same row as SUCCEEDED, REJECTED, TRANSIENT_FAILURE, SYSTEM_FAILURE or FAILED. A gate rejection
 * also removes the sheet from the monitored-sheets store.
 */
package com.elverel.recommendations.datamonitoring;

import com.google.common.collect.ImmutableList;
import com.elverel.recommendations.datamonitoring.db.JobHistorySerializer;
import com.elverel.recommendations.datamonitoring.db.JobStatus;
import com.elverel.recommendations.datamonitoring.db.MonitoredSheetsSerializer;
import com.elverel.recommendations.datamonitoring.interfaces.IDataMonitoringVQLSession;
import com.elverel.recommendations.datamonitoring.interfaces.IDataMonitoringVQLSessionFactory;
import com.elverel.recommendations.datamonitoring.interfaces.ISheetMetadataFetcher;
import com.elverel.recommendations.datamonitoring.interfaces.IViewChangeFetcher;
import com.elverel.recommendations.datamonitoring.interfaces.IViewDataFetcher;
import com.elverel.recommendations.datamonitoring.interfaces.IViewLayoutFetcher;
import com.elverel.recommendations.datamonitoring.interfaces.TransientDataMonitoringException;
import com.elverel.recommendations.exceptions.UserCannotSeeException;
import com.elverel.recommendations.instrumentation.newrelic.EventService;
import com.elverel.recommendations.remote.interfaces.authorization.IRemoteAuthorizationService;
import com.elverel.recommendations.remote.interfaces.user.IRemoteAuthenticatedUser;

import java.time.Instant;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Data monitoring data fetching: Logs in to VQL and persists view data
 */
@Component
public class DataMonitoringDataFetchingJob {
    private static final Logger LOGGER = LoggerFactory.getLogger(DataMonitoringDataFetchingJob.class);

    private final IRemoteAuthorizationService m_authorizationService;
    private final IViewChangeFetcher m_viewChangeFetcher;
    private final IViewDataFetcher m_viewDataFetcher;
    private final IViewLayoutFetcher m_viewLayoutFetcher;
    private final ISheetMetadataFetcher m_sheetMetadataFetcher;
    private final DataMonitoringSerializer m_serializer;
    private final EventService m_eventService;
    private final ViewProcessor m_viewProcessor;
    private final SheetProcessor m_sheetProcessor;
    private final MarkValuesReaper m_markValueReaper;
    private final DataMonitoringConfigs m_dataMonitoringConfigs;
    private final DataFetchingGate m_dataFetchingGate;
    private final MonitoredSheetsSerializer m_monitoredSheetsSerializer;
    private final IDataMonitoringVQLSessionFactory m_sessionFactory;
    private final JobHistorySerializer m_jobHistorySerializer;

    @Autowired
    public DataMonitoringDataFetchingJob(
            final IRemoteAuthorizationService authorizationService,
            final IViewChangeFetcher viewChangeFetcher,
            final IViewDataFetcher dataFetcher,
            final IViewLayoutFetcher viewLayoutFetcher,
            final ISheetMetadataFetcher sheetMetadataFetcher,
            final DataMonitoringSerializer serializer,
            final EventService eventService,
            final MarkValuesReaper markValueReaper,
            final IDataMonitoringVQLSessionFactory sessionFactory,
            final DataMonitoringConfigs dataMonitoringConfigs,
            final DataFetchingGate dataFetchingGate,
            final MonitoredSheetsSerializer monitoredSheetSerializer,
            final JobHistorySerializer jobHistorySerializer){
        m_authorizationService = authorizationService;
        m_viewChangeFetcher = viewChangeFetcher;
        m_viewDataFetcher = dataFetcher;
        m_viewLayoutFetcher = viewLayoutFetcher;
        m_sheetMetadataFetcher = sheetMetadataFetcher;
        m_serializer = serializer;
        m_eventService = eventService;
        m_markValueReaper = markValueReaper;
        m_dataMonitoringConfigs = dataMonitoringConfigs;
        m_dataFetchingGate = dataFetchingGate;
        m_monitoredSheetsSerializer = monitoredSheetSerializer;
        m_sessionFactory = sessionFactory;
        m_jobHistorySerializer = jobHistorySerializer;

        // The processors are built here rather than injected, so they use exactly the
        // collaborators passed to this constructor; SheetProcessor receives this ViewProcessor
        // instance.
        m_viewProcessor = new ViewProcessor(
                m_authorizationService, m_viewChangeFetcher, m_viewDataFetcher, m_viewLayoutFetcher,
                m_eventService, m_serializer, m_markValueReaper, m_dataMonitoringConfigs);
        m_sheetProcessor = new SheetProcessor(m_viewProcessor, m_sheetMetadataFetcher, m_eventService);
    }

    /**
     * Executes the job.
     *
     * @return true if view processing was successful and data can be stored for the sheet
     * @throws TransientDataMonitoringException if we know that the failure was temporary
     */
    public boolean execute(final SheetIdentifier sheetIdentifier) throws Exception {
        // The history row is created before impersonation. If impersonation throws, the row is
        // recorded as FAILED.
        UUID jobPKey = m_jobHistorySerializer.createJobHistory(sheetIdentifier, Instant.now());
        // Declared outside the try so the UserCannotSeeException handler below can log the owner's
        // user id.
        IRemoteAuthenticatedUser sheetOwnerUser;
        try {
            sheetOwnerUser = impersonateSheetOwner(sheetIdentifier);
        } catch (Exception e) {
            // The exception is rethrown unchanged after the row is marked FAILED, so the caller
            // still sees the impersonation error.
            LOGGER.error(String.format("Failed to impersonate owner of %s", sheetIdentifier), e);
            m_jobHistorySerializer.updateJobHistory(jobPKey, sheetIdentifier, JobStatus.FAILED, Instant.now());
            throw e;
        }
        try {
            // The session is opened as the impersonated owner for the sheet's server view id.
            // Try-with-resources closes it before any outer catch runs, so an exception thrown
            // while closing is handled by the catches below as well.
            try (IDataMonitoringVQLSession session = m_sessionFactory.newSession(
                    sheetOwnerUser, sheetIdentifier.getServerViewId())) {
                if (m_dataFetchingGate.canFetchDataForSheet(sheetIdentifier, session)) {
                    m_sheetProcessor.processSheet(sheetIdentifier, sheetOwnerUser, session);
                    // This status is written inside the session block. If closing the session
                    // afterwards throws, the generic handler below overwrites it with FAILED or
                    // SYSTEM_FAILURE and rethrows.
                    m_jobHistorySerializer.updateJobHistory(jobPKey, sheetIdentifier, JobStatus.SUCCEEDED, Instant.now());
                    return true;
                } else {
                    LOGGER.info(String.format("Sheet did not pass data fetching gate: %s",
                            sheetIdentifier));
                    // Only this sheet's server view id is removed from its site's monitored
                    // sheets, and this happens before the row is marked REJECTED.
                    m_monitoredSheetsSerializer.deleteSheets(sheetIdentifier.getSiteId(),
                            ImmutableList.of(sheetIdentifier.getServerViewId()));
                    m_jobHistorySerializer.updateJobHistory(jobPKey, sheetIdentifier, JobStatus.REJECTED, Instant.now());
                    return false;
                }
            }
        } catch (TransientDataMonitoringException e) {
            // Transient failures get their own status and are rethrown, so the caller can tell
            // them apart as the method contract describes.
            LOGGER.warn(String.format("Transient failure processing %s", sheetIdentifier), e);
            m_jobHistorySerializer.updateJobHistory(jobPKey, sheetIdentifier, JobStatus.TRANSIENT_FAILURE, Instant.now());
            throw e;
        } catch (UserCannotSeeException e) {
            // A permission failure is not rethrown. The row is marked REJECTED and false is
            // returned, as with a gate rejection, but the monitored sheet is not deleted.
            LOGGER.warn(String.format("User id=%d does not have permission to access sheet %s. We are rejecting this sheet for data monitoring.",
                    sheetOwnerUser.getUserId(), sheetIdentifier), e);
            m_jobHistorySerializer.updateJobHistory(jobPKey, sheetIdentifier, JobStatus.REJECTED, Instant.now());
            return false;
        } catch (Exception e) {
            // The job-history store decides whether failures look system-wide. If so, the row gets
            // SYSTEM_FAILURE instead of FAILED. In both cases the exception is rethrown.
            if (m_jobHistorySerializer.isSystemCurrentlyExperiencingFailures()) {
                LOGGER.error(String.format("System failure while processing %s", sheetIdentifier), e);
                m_jobHistorySerializer.updateJobHistory(jobPKey, sheetIdentifier, JobStatus.SYSTEM_FAILURE, Instant.now());
            } else {
                LOGGER.error(String.format("Failed to process %s", sheetIdentifier), e);
                m_jobHistorySerializer.updateJobHistory(jobPKey, sheetIdentifier, JobStatus.FAILED, Instant.now());
            }
            throw e;
        }

    }

    private IRemoteAuthenticatedUser impersonateSheetOwner(final SheetIdentifier sheetIdentifier) {
        // Two steps use the same service-process user: first it fetches the sheet owner's id, then
        // it impersonates that id. Any exception from either step reaches the FAILED handler in
        // execute.
        IRemoteAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        return m_authorizationService.impersonateUser(
                serviceProcessUser, m_sheetMetadataFetcher.fetchOwnerId(serviceProcessUser, sheetIdentifier));
    }

}
