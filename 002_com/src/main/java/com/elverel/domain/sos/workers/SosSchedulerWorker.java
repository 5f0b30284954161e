/*
 * Decides, each time a scheduler task arrives, which per-type storage jobs are due and queues
 * them. addTaskToBackgroundJobQueue walks every type configuration in the registry against each
 * supported trigger name, skipping jobs whose prerequisites are unmet: the two ha2 config flags,
 * or interfaces the type must implement. check then feeds the last job's created, started and
 * completed times into the type's Spring Trigger. It queues a new job with the type as its
 * argument when the trigger's next time has passed, or when no job was ever queued. The static
 * tables hold the trigger-to-job mapping and the requirement sets, and execute and
 * runIfSiteSuspended always throw.
 */
package com.elverel.domain.sos.workers;

import com.google.common.base.Preconditions;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.sos.IRegistry;
import com.elverel.sos.ISupportsListRecent;
import com.elverel.sos.ISupportsReaping;
import com.elverel.sos.Type;
import com.elverel.sos.TypeConfiguration;
import com.elverel.sos.interfaces.type.ISupportsListToDeleteItems;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.Trigger;
import org.springframework.scheduling.TriggerContext;
import org.springframework.scheduling.support.SimpleTriggerContext;
import org.springframework.stereotype.Component;

/**
 * Schedules Simple Object Storage worker tasks.
 */
@Component
public class SosSchedulerWorker extends AbstractWorker {

    private static final Logger S_LOGGER = LoggerFactory.getLogger(SosSchedulerWorker.class);

    /**
     * Mapping of supported TypeConfiguration triggers to the BackgroundJobType it will schedule.
     */
    private static final Map<String, BackgroundJobType> SUPPORTED_TRIGGERS;
    static {
        // Keys are looked up in TypeConfiguration.getTriggers(); each value is the job type queued
        // when that trigger comes due.
        Map<String, BackgroundJobType> triggers = new HashMap<>();
        triggers.put("reconcile", BackgroundJobType.SosReconcile);
        triggers.put("reap", BackgroundJobType.SosReap);
        triggers.put("tdfsRefreshToDelete", BackgroundJobType.TdfsRefreshToDelete);
        triggers.put("tdfsRefreshToFetch", BackgroundJobType.TdfsRefreshToFetch);
        triggers.put("tdfsRefreshToReconcile", BackgroundJobType.TdfsRefreshToReconcile);
        // Wrapped as unmodifiable so callers of the public getter cannot change what gets
        // scheduled.
        SUPPORTED_TRIGGERS = Collections.unmodifiableMap(triggers);
    }
    public static Map<String, BackgroundJobType> getSupportedTriggers() { return SUPPORTED_TRIGGERS; }

    /**
     * Jobs that require HA2 to work properly
     */
    private static final Set<BackgroundJobType> REQUIRE_TDFS;
    static {
        // Jobs in this set are skipped unless both "ha2.enabled" and "ha2.filestore.enabled" are
        // true.
        Set<BackgroundJobType> requireTdfs = new HashSet<>();
        requireTdfs.add(BackgroundJobType.TdfsRefreshToDelete);
        requireTdfs.add(BackgroundJobType.TdfsRefreshToFetch);
        requireTdfs.add(BackgroundJobType.TdfsRefreshToReconcile);
        REQUIRE_TDFS = Collections.unmodifiableSet(requireTdfs);
    }
    public static Set<BackgroundJobType> getRequireTdfsJobs() { return REQUIRE_TDFS; }

    /**
     * Jobs that require the Type to implement ISupportsListRecent
     */
    private static final Set<BackgroundJobType> REQUIRE_LIST_RECENT;
    static {
        // TdfsRefreshToReconcile is absent here, so it needs only the ha2 flags, not
        // ISupportsListRecent.
        Set<BackgroundJobType> requireListRecentSupport = new HashSet<>();
        requireListRecentSupport.add(BackgroundJobType.TdfsRefreshToDelete);
        requireListRecentSupport.add(BackgroundJobType.TdfsRefreshToFetch);
        REQUIRE_LIST_RECENT = Collections.unmodifiableSet(requireListRecentSupport);
    }
    public static Set<BackgroundJobType> getRequireListRecent() { return REQUIRE_LIST_RECENT; }

    /**
     * Jobs that require the Type to implement ISupportsReaping
     */
    private static final Set<BackgroundJobType> REQUIRE_REAPING;
    static {
        // For this set, a type qualifies by implementing either ISupportsReaping or
        // ISupportsListToDeleteItems.
        Set<BackgroundJobType> requireReapingSupport = new HashSet<>();
        requireReapingSupport.add(BackgroundJobType.SosReap);
        REQUIRE_REAPING = Collections.unmodifiableSet(requireReapingSupport);
    }
    public static Set<BackgroundJobType> getRequireReaping() { return REQUIRE_REAPING; }

    private final IAppConfig m_app;
    private final IGlobalSettingService m_gss;
    /**
     * Optional injection leaves this null when no IRegistry bean exists. The null check happens at
     * scheduling time, so the worker can still be constructed.
     */
    @Autowired(required=false)
    private IRegistry m_registry;    // not available if storage is disabled

    @Autowired
    public SosSchedulerWorker(
            IBackgroundJobService backgroundJobService,
            ILocalizedStrings localizedStrings,
            IAppConfig app,
            IGlobalSettingService gss,
            IInternationalizationService i18nService)
    {
        super(backgroundJobService, localizedStrings, i18nService);
        m_app = app;
        m_gss = gss;
    }


    @Override
    // not really used
    @Instrumented("worker.sosSchedulerWorker.execute")
    @Trace(dispatcher = true, metricName = "worker.sosSchedulerWorker.execute")
    public void execute(Object... args) throws Exception {
        // Always throws; scheduling goes through addTaskToBackgroundJobQueue instead.
        throw new TableauRuntimeException("not supported",
            new ServerStatusInfo(new TableauErrorCode(1023257529), TableauErrorSource.NeedsClassification,
                TableauStatusCode.UNKNOWN));
    }

    @Override
    public void addTaskToBackgroundJobQueue(ITask task) {
        // Checked only when the JVM runs with assertions enabled; otherwise any task type passes.
        assert (task.getType() == ITask.TaskType.SosSchedulerTask);

        // Throws IllegalStateException before any type is examined if the registry was not
        // injected.
        Preconditions.checkState(m_registry != null,
                "SimpleObjectStorage is enabled, but no Registry is available");

        // don't schedule anything while the "do not reap" setting lies in the future
        if (m_gss.isSettingLaterThanNow(GlobalSetting.Setting.DO_NOT_REAP_EXTRACTS_BEFORE)) {
            S_LOGGER.info("Temporarily skipping {} due to '{}' setting",
                    getImplementedJobType().getJobName(),
                    GlobalSetting.Setting.DO_NOT_REAP_EXTRACTS_BEFORE.name);
            // Returns before the loops, so no trigger of any type is checked for this task.
            return;
        }

        // The complete configuration is fetched once per type id and reused for all triggers of
        // that type.
        for (String typeId : m_registry.getTypeConfigurations().keySet()) {
            S_LOGGER.debug("looking at triggers for {}", typeId);
            TypeConfiguration typeConfig = m_registry.getCompleteTypeConfiguration(typeId);
            // HashMap iteration order is unspecified, so the order in which jobs for one type are
            // queued is not fixed.
            for (Map.Entry<String, BackgroundJobType> entry : SUPPORTED_TRIGGERS.entrySet()) {
                S_LOGGER.debug("looking at trigger {} for {}", entry.getKey(), typeId);

                // this job won't function without TDFS
                if (REQUIRE_TDFS.contains(entry.getValue()) &&
                    (!m_app.getBool("ha2.enabled")
                        || !m_app.getBool("ha2.filestore.enabled")) ) {
                    // Both ha2 flags must be true; if either is false, every TDFS job is skipped
                    // for all types.
                    continue;
                }

                // Depends only on typeConfig, so it resolves to the same Type for every trigger
                // entry of this type.
                Type type = m_registry.getType(typeConfig.getType());

                // this job requires ISupportsListRecent support
                if (REQUIRE_LIST_RECENT.contains(entry.getValue()) &&
                    !(type instanceof ISupportsListRecent)) {
                    continue;
                }

                // this job requires ISupportsReaping or ISupportsListToDeleteItems support
                if (REQUIRE_REAPING.contains(entry.getValue()) &&
                    !(type instanceof ISupportsReaping) &&
                    !(type instanceof ISupportsListToDeleteItems)) {
                    // A type implementing neither interface gets no SosReap job even if it
                    // configures a "reap" trigger.
                    continue;
                }

                // Every filter passed; check still returns without queueing when the type has no
                // trigger under this name.
                check(typeConfig, entry.getKey());
            }
        }
    }

    /**
     * For the scheduler, a site-level call makes no sense.
     */
    @Override
    public boolean runIfSiteSuspended(Object... args) {
        // Always throws, because scheduler jobs carry no site.
        throw new TableauRuntimeException("Bad method call. SosSchedulerWorker job should have no site associated with it.",
            new ServerStatusInfo(new TableauErrorCode(-630901383), TableauErrorSource.NeedsClassification,
                TableauStatusCode.UNKNOWN));
    }

    @Override
    public BackgroundJobType getImplementedJobType() {
        return BackgroundJobType.SosScheduler;
    }

    /**
     * Looks at the Spring Trigger on the given TypeConfiguration and schedules a SOS background job if necessary.
     */
    private void check(TypeConfiguration typeConfig, String triggerName) {
        // Most types configure only some triggers; a missing one simply means no job of that kind.
        Trigger trigger = typeConfig.getTriggers().get(triggerName);
        if (trigger == null) {
            S_LOGGER.trace("no {} trigger for {}", triggerName, typeConfig.getType());
            return;
        }

        // check the last run
        BackgroundJobType jobType = SUPPORTED_TRIGGERS.get(triggerName);
        // Looks up the most recent job with the same job type and the same single argument, the
        // type, so each type's schedule is tracked separately.
        IBackgroundJob lastJob = m_backgroundJobService.findLastJobByTypeAndArgs(jobType, typeConfig.getType());
        Date lastScheduledTime = null, lastActualTime = null, lastCompletionTime = null;
        TriggerContext triggerContext;
        if (lastJob == null) {
            // no job has ever been scheduled - run it now!
            triggerContext = new SimpleTriggerContext();
        } else {
            // leverage Spring's Trigger support to determine if the job should run now
            lastScheduledTime = lastJob.getCreatedAt();
            // Any of these can be null for a job that has not yet started or completed; they are
            // passed to SimpleTriggerContext as they are.
            lastActualTime = lastJob.getStartedAt();
            lastCompletionTime = lastJob.getCompletedAt();
            // pass in the last run info so that Spring's Trigger computes the next run
            triggerContext = new SimpleTriggerContext(lastScheduledTime, lastActualTime, lastCompletionTime);
        }
        // A null result means the trigger will not fire again, so no job is queued.
        Date nextRun = trigger.nextExecutionTime(triggerContext);
        S_LOGGER.debug("{} trigger for {}; " +
                "lastActual:{}, lastCompletion:{}, nextRun:{}",
                triggerName, typeConfig.getType(),
                lastActualTime, lastCompletionTime, nextRun);
        // A job is queued when nextRun is non-null and either no job exists or nextRun is not
        // after now. Example: no last job and nextRun an hour ahead still queues; a last job with
        // nextRun an hour ahead does not.
        if (nextRun == null || (nextRun.after(new Date()) && lastJob != null)) {
            // it's not time yet
            return;
        }

        // ding ding ding! time to run
        S_LOGGER.info("queueing '{}' for {}", jobType.getJobName(), typeConfig.getType());
        // The job's single argument is typeConfig.getType(), the same value used above to find the
        // last job.
        BackgroundJobParams jobParams = BackgroundJobParams
                .builder(jobType)
                .withArgs(typeConfig.getType())
                .build();
        // Only queues the job; it runs later in the worker registered for jobType, such as
        // SosReconcileWorker for "reconcile".
        m_backgroundJobService.queueJob(jobParams);
    }

}
