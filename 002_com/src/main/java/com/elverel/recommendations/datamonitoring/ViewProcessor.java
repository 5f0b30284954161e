/*
 * Processes one view for data monitoring. It fetches the view's data and stops early if there is
 * none. It then fetches the layout, filters the data through it, and drops the view if the
 * filtered mark count exceeds the configured limit. Otherwise it fetches recent changes and writes
 * run history, data, changes and layout, all under one start timestamp, before reaping outdated
 * mark values. Each fetch helper logs its error, records a failure of its own type on the shared
 * EventRecorder and rethrows. Any exception leaving processView first causes a processing-failed
 * change to be serialized for the view.
 */
package com.elverel.recommendations.datamonitoring;

import com.google.common.collect.Sets;
import com.elverel.recommendations.datamonitoring.interfaces.IDataMonitoringVQLSession;
import com.elverel.recommendations.datamonitoring.interfaces.IViewChange;
import com.elverel.recommendations.datamonitoring.interfaces.IViewChangeFetcher;
import com.elverel.recommendations.datamonitoring.interfaces.IViewData;
import com.elverel.recommendations.datamonitoring.interfaces.IViewDataFetcher;
import com.elverel.recommendations.datamonitoring.interfaces.IViewLayout;
import com.elverel.recommendations.datamonitoring.interfaces.IViewLayoutFetcher;
import com.elverel.recommendations.exceptions.MalformedDataException;
import com.elverel.recommendations.instrumentation.newrelic.EventRecorder;
import com.elverel.recommendations.instrumentation.newrelic.EventService;
import com.elverel.recommendations.instrumentation.newrelic.FailureType;
import com.elverel.recommendations.remote.interfaces.authorization.IRemoteAuthorizationService;
import com.elverel.recommendations.remote.interfaces.user.IRemoteAuthenticatedUser;

import java.sql.Timestamp;
import java.time.Duration;
import java.time.Instant;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class will process one individual view and store data that we will need in order to determine when the view has
 * changed.
 */
public class ViewProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(ViewProcessor.class);
    private final IRemoteAuthorizationService m_authorizationService;
    private final IViewChangeFetcher m_viewChangeFetcher;
    private final IViewDataFetcher m_dataFetcher;
    private final IViewLayoutFetcher m_viewLayoutFetcher;
    private final DataMonitoringSerializer m_serializer;
    private final EventService m_eventService;
    /**
     * Called only after all four serializer writes for the view have succeeded.
     */
    private final MarkValuesReaper m_reaper;
    private final DataMonitoringConfigs m_dataMonitoringConfigs;

    public ViewProcessor(final IRemoteAuthorizationService authorizationService,
                         final IViewChangeFetcher viewChangeFetcher,
                         final IViewDataFetcher dataFetcher,
                         final IViewLayoutFetcher viewLayoutFetcher,
                         final EventService eventService,
                         final DataMonitoringSerializer serializer,
                         final MarkValuesReaper reaper,
                         final DataMonitoringConfigs dataMonitoringConfigs) {
        m_authorizationService = authorizationService;
        m_viewChangeFetcher = viewChangeFetcher;
        m_dataFetcher = dataFetcher;
        m_viewLayoutFetcher = viewLayoutFetcher;
        m_eventService = eventService;
        m_serializer = serializer;
        m_reaper = reaper;
        m_dataMonitoringConfigs = dataMonitoringConfigs;
    }

    /**
     * Process a view for a given view owner user and store its data, layout and changes. On failure a
     * processing failed change is recorded and the exception is rethrown.
     */
    public void processView(final ViewIdentifier viewIdentifier,
                            final IRemoteAuthenticatedUser viewOwnerUser,
                            final IDataMonitoringVQLSession session) throws Exception {
        LOGGER.debug("Processing {}", viewIdentifier);
        // Captured once so that every row written in this run, and the failure change in the catch
        // block, carry the same timestamp; it is also the base for the logged processing time.
        Instant startTime = Instant.now();

        // The recorder is closed on every exit path, including the early returns. An exception
        // thrown by its close is also caught by the catch block below.
        try (EventRecorder eventRecorder = new EventRecorder(m_eventService, viewIdentifier)) {
            final Optional<IViewData> data = getViewData(viewIdentifier, eventRecorder, session);
            // An empty result returns without writing anything and without calling recordSuccess.
            if (!data.isPresent()) {
                LOGGER.info("{} was empty and contains no data, skipping view.", viewIdentifier.toString());
                return;
            }

            final IViewLayout viewLayout = getViewLayout(viewIdentifier, eventRecorder, session);
            // The limit is checked against the layout-filtered data, so the layout has to be
            // fetched before the size check.
            final IViewData filteredViewData = new FilteredViewData(data.get(), viewLayout);
            final int maxMarks = m_dataMonitoringConfigs.getMaxMarksPerView();
            // The comparison is strict. With a limit of 1000, a view with 1000 filtered marks is
            // processed and one with 1001 is skipped.
            if (filteredViewData.getNumberOfMarks() > maxMarks) {
                String msg = String.format("%s contains %d marks, which exceeds the maximum of %d marks. Skipping view.",
                                           viewIdentifier.toString(), filteredViewData.getNumberOfMarks(), maxMarks);
                LOGGER.info(msg);
                return;
            }

            // Changes are fetched only after the size check, so views that are skipped never query
            // the change fetcher.
            final Set<IViewChange> viewChanges = getViewChanges(viewIdentifier, viewOwnerUser, eventRecorder);
            // Each write is a separate call. If a later one throws, the earlier writes are not
            // undone here, and the catch block adds a processing-failed change next to them.
            m_serializer.serializeRunHistory(viewIdentifier, Timestamp.from(startTime));
            m_serializer.serializeViewData(viewIdentifier, filteredViewData, Timestamp.from(startTime));
            m_serializer.serializeViewChanges(viewIdentifier, viewChanges, Timestamp.from(startTime));
            m_serializer.serializeViewLayout(viewLayout, Timestamp.from(startTime));
            m_reaper.reapOutDatedMarkValues(viewIdentifier);
            LOGGER.info("Successfully processed {}. Number of marks = {}, processing time = {} ms. ",
                    viewIdentifier.toString(),
                    filteredViewData.getNumberOfMarks(),
                    Double.valueOf(Duration.between(startTime, Instant.now()).toNanos() / 1000000.0));
            // Success is recorded last, so only views that went through every write and the reap
            // count as successful.
            eventRecorder.recordSuccess(filteredViewData.getNumberOfMarks());
        } catch (Exception ex) {
            try {
                // Builds a single change for this view, stamped with the run's start time and
                // typed as a processing failure.
                Set<IViewChange> processingFailedChanges = Sets.newHashSet(new IViewChange() {
                    @Override
                    public ViewIdentifier getViewIdentifier() { return viewIdentifier; }
                    @Override
                    public Instant getTimestamp() { return startTime; }
                    @Override
                    public IViewChange.ChangeType getChangeType() { return IViewChange.ChangeType.PROCESSING_FAILED_CHANGE; }
                });
                m_serializer.serializeViewChanges(viewIdentifier, processingFailedChanges,
                                                  Timestamp.from(startTime));
            } catch (Exception e) {
                // A failure to write the failure change is only logged, so the exception rethrown
                // below is still the original one.
                LOGGER.error("Failed to record processing failed message in view layouts table.", e);
            }
            throw ex;
        }
    }

    /**
     * Queries changes as the authenticated service process user on behalf of the view owner. On
     * error it records a GET_CHANGES failure and rethrows, which aborts processView.
     */
    private Set<IViewChange> getViewChanges(ViewIdentifier viewIdentifier, IRemoteAuthenticatedUser viewOwner,
                                            EventRecorder eventRecorder) {
        try {
            return m_viewChangeFetcher.getLastViewChanges(
                    m_authorizationService.getAuthenticatedServiceProcessUser(), viewOwner, viewIdentifier);
        } catch (Exception ex) {
            LOGGER.error("Unable to get view changes for {}: {}", viewIdentifier.toString(), ex);
            eventRecorder.recordFailure(FailureType.GET_CHANGES, ex);
            throw ex;
        }
    }

    /**
     * On error it records a GET_LAYOUT failure and rethrows, so no view data is written for the
     * view.
     */
    private IViewLayout getViewLayout(ViewIdentifier viewIdentifier, EventRecorder eventRecorder,
                                      IDataMonitoringVQLSession session) throws MalformedDataException {
        try {
            return m_viewLayoutFetcher.getViewLayout(viewIdentifier, session);
        } catch (Exception ex) {
            LOGGER.error("Unable to get view viewLayout for {}: {}", viewIdentifier.toString(), ex);
            eventRecorder.recordFailure(FailureType.GET_LAYOUT, ex);
            throw ex;
        }
    }

    /**
     * Returns the fetcher's Optional unchanged, and processView treats an empty one as a view with
     * no data. On error it records a FETCHING failure and rethrows.
     */
    private Optional<IViewData> getViewData(ViewIdentifier viewIdentifier, EventRecorder eventRecorder,
                                            IDataMonitoringVQLSession session) throws MalformedDataException {
        try {
            return m_dataFetcher.fetchData(viewIdentifier, session);
        } catch (Exception ex) {
            LOGGER.error("Unable to fetch data for {}: {}", viewIdentifier.toString(), ex);
            eventRecorder.recordFailure(FailureType.FETCHING, ex);
            throw ex;
        }
    }
}
