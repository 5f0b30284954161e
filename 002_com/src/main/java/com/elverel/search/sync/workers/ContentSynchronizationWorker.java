/*
 * Runs a background job that reconciles replicas with their original services, one content type at
 * a time, and logs and reports each outcome. execute first synchronizes the collection content
 * type once with no site, then walks every site visible to the service process user and
 * synchronizes each remaining registered type for that site. For each pair, synchronizeContent
 * picks the IOriginalService registered under the type name and builds a Synchronizer with the
 * shared IReplicaService and an optional site identifier, handing it the session's logResults as
 * its result callback. A WorkSession created per execute run carries a random id that tags every
 * log line and monitoring event of that run. addTaskToBackgroundJobQueue enqueues the job only
 * when two feature flags and one configuration switch are all on.
 */
package com.elverel.search.sync.workers;

import com.google.common.base.Preconditions;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.sites.SiteIdentifier;
import com.vallalor.voltron.types.registration.ContentType;
import com.vallalor.voltron.types.registration.IContentRegistration;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.SiteIterable;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.frameworks.monitoringshim.Monitoring;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.search.sync.synchronization.SynchronizationResult;
import com.elverel.search.sync.synchronization.Synchronizer;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import tableau.content.sync.IOriginalService;
import tableau.content.sync.IReplicaService;

/**
 * This worker synchronizes indexes with their sources-of-truth.
 * <p>
 * NOTE: This job is associated with a Task (@see {@link com.elverel.domain.backgroundjobs.ITask#getType()}).
 * <p>
 * It needs to run outside of the Site, so runIfSiteSuspended() throws an exception.
 * <p>
 * This class will read all services that are instances of the
 * {@link tableau.content.sync.IOriginalService} interface, and
 * it will create a {@link com.elverel.search.sync.synchronization.Synchronizer}
 * for each specific content type (if they have a service registered to some
 * specific content type)
 */
@Component
public class ContentSynchronizationWorker extends AbstractWorker {

    /**
     * Static so the nested WorkSession can log through it without holding a worker instance.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ContentSynchronizationWorker.class);

    /**
     * This type name is used both to pick out the type synchronized once across all sites and to
     * skip that type in the per-site loop.
     */
    private static final String COLLECTION_TYPE = "collection";

    /**
     * Read only when deciding whether to enqueue the job, for the search index verification
     * switch.
     */
    private final IAppConfig m_app;

    // includes all registered types
    // (eg: collection)
    private final IContentRegistration m_contentRegistration;

    // keyed by content type name; empty when no services are registered
    private final Map<String, IOriginalService> m_originalServiceMap;

    /**
     * One replica service is shared by every Synchronizer this worker builds, whatever the content
     * type.
     */
    private final IReplicaService m_replicaService;
    /**
     * Gates enqueuing on two flags, and gates database and table synchronization on a third.
     */
    private final IFeatureActivationService m_featureActivationService;
    private final ISiteService m_siteService;
    /**
     * Supplies the service process user whose view of sites the per-site loop iterates.
     */
    private final IAuthorizationService m_authorizationService;

    /**
     * Ctor
     *
     * @param app Provides access to application configuration.
     * @param backgroundJobService <code>IBackgroundJobService</code> instance
     * @param i18nService <code>IInternationalizationService</code> instance
     * @param contentRegistration Registered content types.
     * @param originalServiceMap Original services to sync, keyed by content type name
     * @param replicaService <code>IReplicaService</code> instance
     * @param featureActivationService Provides access to feature flag settings.
     * @param siteService This service provides sites resources stored into
     *                    repository.
     * @param authorizationService This service acts as a facade for the
     *                             authorization subsystem.
     */
    @Autowired
    public ContentSynchronizationWorker(
            IAppConfig app,
            IBackgroundJobService backgroundJobService,
            IInternationalizationService i18nService,
            IContentRegistration contentRegistration,
            @Autowired(required = false) Map<String, IOriginalService> originalServiceMap,
            IReplicaService replicaService,
            IFeatureActivationService featureActivationService,
            ISiteService siteService,
            IAuthorizationService authorizationService) {
        super(backgroundJobService, i18nService);
        this.m_app = app;
        this.m_contentRegistration = contentRegistration;
        // The map is optional for injection, and replacing null with an empty map lets later
        // lookups and the configuration log run without null checks. Spring fills such a map keyed
        // by bean name, so a service is found only if its bean is named exactly after a content
        // type, e.g. a bean named "table" serves the table type.
        this.m_originalServiceMap = originalServiceMap != null ? originalServiceMap : new HashMap<>();
        this.m_replicaService = replicaService;
        this.m_featureActivationService = featureActivationService;
        this.m_siteService = siteService;
        this.m_authorizationService = authorizationService;
    }

    /**
     * Performs the synchronization task.
     *
     * @param args None expected.
     * @throws Exception If an error occurs.
     */
    @Instrumented(value = "worker.synchronizeContent.execute")
    @Trace(dispatcher=true, metricName="worker.synchronizeContent.execute")
    @Override
    public void execute(Object... args) throws Exception {
        // A fresh session per run gives this run its own id and start time; logStartForWorkSession
        // must come before any synchronization because elapsed times in result events are measured
        // from it.
        WorkSession session = new WorkSession();
        session.logStartForWorkSession();
        session.logConfiguration(m_originalServiceMap);

        // Fetched once and reused for the whole site iteration.
        IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();

        // Collections go first and only once; a failure there is caught inside synchronizeContent,
        // so the per-site loop still runs.
        synchronizeCollectionsForAllSites(session);

        // for all "sites"
        for (ISite site : SiteIterable.newSitesIterable(svcProcessUser, m_siteService)) {
            // for all "content types"
            for (ContentType contentType : m_contentRegistration.getTypes()) {

                // Each type gets its own synchronizeContent call, which catches its own
                // exceptions, so one failing type or site does not stop the others; only errors
                // from iterating sites or reading the types escape execute.
                if (COLLECTION_TYPE.equals(contentType.getName())) {
                    continue; // collections have their own logic, just do those (in one go)
                } else {
                    synchronizeContent(session, contentType, site);
                }
            }
        }
    }

    /**
     * Finds the first registered type named collection and synchronizes it with a null site, so
     * its Synchronizer gets no site identifier; if no such type is registered, nothing happens.
     */
    private void synchronizeCollectionsForAllSites(WorkSession session) {
        // collections are synchronized once, for all sites together
        Optional<ContentType> optCollectionType = m_contentRegistration.getTypes().stream().filter((ContentType c) -> {
            return COLLECTION_TYPE.equals(c.getName());
        }).findFirst();
        if (optCollectionType.isPresent()) {
            synchronizeContent(session, optCollectionType.get(), null);
        }
    }

    /**
     * Synchronizes one content type for one site, or across all sites when site is null. Every
     * outcome ends in a log entry: a flag skip as info, a type with no original service as a
     * warning, and any exception as an error plus a monitoring event, never rethrown.
     */
    private void synchronizeContent(WorkSession session, ContentType contentType, @Nullable ISite site) {
        try  {
            session.logStartForSiteContentType(contentType.getName(), site);

            // Database and table types are skipped unless the CRASSForDbsAndTables flag is on; the
            // start line has already been logged, so a skipped type shows a start line followed by
            // the skip message.
            if ((contentType.getName().equals("database") || contentType.getName().equals("table"))) {
                if (!m_featureActivationService.isFeatureActive("CRASSForDbsAndTables")) {
                    session.logInfo("The " + "CRASSForDbsAndTables" + " feature flag is disabled.");
                    return;
                }
            }

            // Lookup is by exact type name; null means no service was injected under that name.
            IOriginalService originalService = m_originalServiceMap.get(contentType.getName());

            if (originalService != null ) {
                // The session's logResults is passed as the callback that reports this
                // synchronizer's SynchronizationResult.
                Synchronizer synchronizer = new Synchronizer(
                    contentType.getName(),
                    session::logResults,
                    originalService,
                    m_replicaService,
                    site == null // collection type is not tied to individual site
                        ? null
                        : new SiteIdentifier(site.getId(), site.getLuid())
                );
                synchronizer.synchronize();
            } else {
                session.logMissingOriginalService(contentType.getName());
            }
        } catch (Exception ex) {
            // Catching here keeps the loops in execute going; the site is appended to the message,
            // shown as All sites when null.
            session.logError("Failed to synchronize " + contentType.getName(), site, ex);
        }
    }

    /**
     * This shouldn't run inside any particular site.
     * It specifically *cannot* run in a site, so if runIfSiteSuspended() is
     * being called it's an error.
     */
    @Override
    public boolean runIfSiteSuspended(Object... args) {
        // Always throws: the job is site-independent, so reaching this path is treated as a misuse
        // rather than answered with true or false.
        throw new TableauRuntimeException(
            "Bad method call. ContentSynchronizationWorker should have no site associated.",
            new ServerStatusInfo(
                new TableauErrorCode(805246278),
                TableauErrorSource.NeedsClassification,
                TableauStatusCode.UNKNOWN));
    }

    /** 
     * {@inheritDoc} 
     */
    @Override
    public BackgroundJobType getImplementedJobType() {
        return BackgroundJobType.ContentSynchronization;
    }

    /** 
     * {@inheritDoc} 
     */
    @Override
    public void addTaskToBackgroundJobQueue(ITask task) {
        // Three gates are checked in order, each logging why enqueuing was skipped: DeployCRASS,
        // then SyncCRASS, then the search index verification setting; the first one that is off
        // ends the method.
        if (!m_featureActivationService.isFeatureActive("DeployCRASS")) {
            LOGGER.info(String.format("%s is disabled. Skip enqueuing '%s'...", "DeployCRASS", getImplementedJobType().getJobName()));
            return;
        }

        if (!m_featureActivationService.isFeatureActive("SyncCRASS")) {
            LOGGER.info(String.format("%s is disabled. Skip enqueuing '%s'...", "SyncCRASS", getImplementedJobType().getJobName()));
            return;
        }

        if (m_app.getBool("backgrounder.search_index_verification.enabled")) {
            // Only reached when every gate is open; a task of any other type makes checkArgument
            // throw IllegalArgumentException before anything is queued.
            Preconditions.checkArgument(task.getType() == ITask.TaskType.ContentSynchronizationTask);
            m_backgroundJobService.queueJob(getImplementedJobType());
        } else {
            LOGGER.info(String.format("%s = false. Skip enqueuing '%s'...", "backgrounder.search_index_verification.enabled", getImplementedJobType().getJobName()));
        }
    }

    /** Holds per-session state and logs progress, results and errors tagged with the session id. */
    private static class WorkSession {
        /**
         * A random UUID per session, prefixed to every message as [id] and sent as session-id in
         * each monitoring event, so all output of one run can be grouped.
         */
        private String m_id;
        /**
         * Set once at session start; it stays 0 if logStartForWorkSession is never called, which
         * would make elapsed-time-ms equal the raw current time.
         */
        private long m_startTimeMillis;
        /**
         * Overwritten on every logResults call, so it holds the time of the latest finished
         * synchronizer.
         */
        private long m_stopTimeMillis;

        public WorkSession() {
            this.m_id = UUID.randomUUID().toString();
        }

        public void logStartForWorkSession() {
            this.m_startTimeMillis = System.currentTimeMillis();
            logInfo("Starting a new session of content synchronization.");
        }

        public void logConfiguration(Map<String, IOriginalService> originalServiceMap) {
            // Lists the injected type names, or "none" when the map is empty, so a run's log shows
            // which types have a service that can synchronize them.
            logInfo("We have these " + IOriginalService.class.getSimpleName() + " implementations: " + (originalServiceMap.isEmpty() ? "none" : String.join(", ", originalServiceMap.keySet())));
        }

        public void logStartForSiteContentType(String contentTypeName, ISite site) {
            String siteDescription = buildSiteDescription(site);
            logInfo("Starting synchronization for content type: " + contentTypeName + ". " + siteDescription);
        }

        private String buildSiteDescription(ISite site) {
            // Null stands for the cross-site collection run; otherwise both the numeric id and the
            // luid are shown.
            String siteDescription = "Site: " + (
                site == null
                    ? "All sites"
                    : MessageFormat.format("id:{0} luid:{1}", site.getId(), site.getLuid())
                );
            return siteDescription;
        }

        public void logMissingOriginalService(String contentTypeName) {
            logWarning(contentTypeName + " was not associated with an " + IOriginalService.class.getSimpleName() + ".");
        }

        public void logResults(SynchronizationResult result) {
            this.m_stopTimeMillis = System.currentTimeMillis();
            // Updated counts both kinds of differences: e.g. 2 schema and 3 checksum differences
            // give "5 updated (2 schema differences, 3 checksum differences).", while 0 of each
            // ends the line at "0 updated."
            long totalUpdated = result.getSchemaVersionDifferences() + result.getChecksumDifferences();
            logInfo("Finished synchronization for type: " + result.getContentType() + " - " + result.getSiteIdentifier() + " - "
                + quantity(result.getMissingReplicas(), "added") + ", "
                + quantity(result.getReplicasDeleted(), "deleted") + ", "
                + quantity(totalUpdated, "updated") + (totalUpdated == 0 ? "." : " (" 
                    + quantity(result.getSchemaVersionDifferences(), "schema difference", "schema differences") + ", " 
                    + quantity(result.getChecksumDifferences(), "checksum difference", "checksum differences") + ")." 
                )
            );
            
            // elapsed-time-ms runs from session start, not from this synchronizer's start: with
            // the session started at 1000 ms and this result at 5000 ms it is 4000 even if the
            // synchronizer itself took 500 ms, so later types report growing totals.
            NewRelicEvent.named("SearchIndexSynchronizationResult")
                .add("session-id", this.m_id)
                .add("content-type", result.getContentType())
                .add("add", result.getMissingReplicas())
                .add("delete", result.getReplicasDeleted())
                .add("schema-diff", result.getSchemaVersionDifferences())
                .add("checksum-diff", result.getChecksumDifferences())
                .add("elapsed-time-ms", this.m_stopTimeMillis - this.m_startTimeMillis)
                .record();
        }

        private void logInfo(String message) {
            ContentSynchronizationWorker.LOGGER.info(withSessionId(message));
        }

        private void logWarning(String message) {
            ContentSynchronizationWorker.LOGGER.warn(withSessionId(message));
        }

        private void logError(String message, ISite site, Exception ex) {
            message = message + " - " + buildSiteDescription(site);
            ContentSynchronizationWorker.LOGGER.error(withSessionId(message), ex);
            // The exception object itself goes in as the error attribute, next to the message that
            // already carries the site description.
            NewRelicEvent.named("SearchIndexSynchronizationError")
                .add("session-id", this.m_id)
                .add("message", message)
                .add("error", ex)
                .record();
        }

        private String withSessionId(String message) {
            return "[" + this.m_id + "] " + message;
        }

        private static String quantity(long quantity, String singular, String plural) {
            // Singular only for exactly 1; 0 and every other count take the plural, e.g. 0 gives
            // "0 checksum differences".
            String suffix = (quantity == 1 ? singular : plural);
            return quantity(quantity, suffix);
        }

        private static String quantity(long quantity, String suffix) {
            // Plain count with a fixed suffix, used for added, deleted and updated, whose wording
            // does not change with the count.
            return String.format("%d %s", quantity, suffix);
        }

        /**
         * A small builder: named starts an empty attribute map, add chains entries onto it, and
         * record hands the name and map to Monitoring.addEvent.
         */
        private static final class NewRelicEvent {
            private String m_name;
            private Map<String, Object> m_attributes;

            private NewRelicEvent(String name) {
                this.m_name = name;
                this.m_attributes = new HashMap<>();
            }

            public static NewRelicEvent named(String name) {
                return new NewRelicEvent(name);
            }

            public NewRelicEvent add(String attributeName, Object attributeValue) {
                // A repeated attribute name replaces the earlier value, since the attributes are
                // kept in a HashMap.
                this.m_attributes.put(attributeName, attributeValue);
                return this; 
            }

            public void record() {
                Monitoring.addEvent(this.m_name, this.m_attributes);
            }
        }
    }

}
