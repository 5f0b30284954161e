package com.elverel.domain.backgroundjobs;

import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode;
import com.elverel.domain.exceptions.FeatureDisabledException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UnknownAutoScheduleType;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.site.errorcodes.SiteErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.workgroup.dao.IBackgroundJobDao;
import com.elverel.model.workgroup.dao.IScheduleDao;
import com.elverel.model.workgroup.dao.ITaskDao;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Scheduling facade for tasks, jobs and schedules; most reads and writes pass to the background
 * job service or the DAOs. It is created through a delayed-instantiation proxy because of the
 * dependency cycle named in the justification.
 */
@Component("VizPortalSchedulingService")
@UseDelayedInstantiationProxy(
    justification = "WorkerRegistry->Workers->SchedulingService")
@SuppressFBWarnings(
        value = { "LO_EXCEPTION_WITH_LOGGER_PARMS", "NP_NULL_ON_SOME_PATH" },
        justification = "TFS 1187598, 1198515")
public class SchedulingService implements ISchedulingService {

    private final IBackgroundJobDao m_backgroundJobDao;
    private final IBackgroundJobService m_backgroundJobService;
    private final ITaskDao m_taskDao;
    private final IScheduleDao m_scheduleDao;

    private final IAppConfig m_app;
    private final ISiteSettingsService m_siteSettingsService;
    // Not final because it is filled lazily by getConfiguredAutoScheduleType.
    private IScheduleRecurrence.ScheduleType m_autoScheduleType;
    private final IFeatureActivationService m_featureActivationService;

    private static final Logger S_LOGGER;

    // Allow-list for queueFlowEncryptionJob; any other job type is rejected with
    // IllegalArgumentException.
    static final EnumSet<BackgroundJobType> FLOW_ENCRYPTION_JOB_TYPES;

    // Read-only, and exceptions do not mark the surrounding transaction for rollback.
    @Override
    @Transactional(
        propagation = Propagation.REQUIRED,
        readOnly = true,
        noRollbackFor = Exception.class)
    public PageOfItems<ITask> getTasks(
        final IAuthenticatedUser user,
        final PagingParams pagingParams) {
        // Shorthand for the full query with no filter and no sort clauses.
        return getTasks(user, FilterParams.EMPTY, Collections.emptyList(), pagingParams);
    }

    @Override
    @Transactional(
        propagation = Propagation.REQUIRED,
        readOnly = true,
        noRollbackFor = Exception.class)
    public PageOfItems<ITask> getTasks(
        final IAuthenticatedUser user,
        final FilterParams filterParams,
        final List<SortOrderClause> sortOrderClauses,
        final PagingParams pagingParams) {
        return m_backgroundJobService.getTasks(
            user, filterParams, sortOrderClauses, pagingParams);
    }

    @Override
    @Transactional(
        propagation = Propagation.REQUIRED,
        readOnly = true,
        noRollbackFor = Exception.class)
    public PageOfItems<ITask> getRunFlowTasks(
        final IAuthenticatedUser user,
        final FilterParams filterParams,
        final List<SortOrderClause> sortOrderClauses,
        final PagingParams pagingParams,
        final EnumSet<ITask.TaskType> additionalTaskTypes) {
        return m_backgroundJobService.getRunFlowTasks(
            user, filterParams, sortOrderClauses, pagingParams, additionalTaskTypes);
    }

    // Joins the caller's transaction if there is one, so the deletes commit or roll back with it.
    @Override
    @Transactional(
        propagation = Propagation.REQUIRED)
    public void deleteTasks(
        final IAuthenticatedUser user,
        final FilterParams filterParams) {
        m_backgroundJobService.deleteTasks(user, filterParams);
    }

    @Override
    public void cancelJob(IAuthenticatedUser authUser, UUID jobLuid) {
        // The feature flag is checked before the arguments, so a disabled API reports itself as
        // disabled even when the input is bad.
        if (!FeatureFlags.isFeatureFlagSet(m_app, "background_jobs.api.enabled")) {
            throw new FeatureDisabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "cancel job API is disabled.");
        }
        Preconditions.checkArgument(jobLuid != null, "jobLuid must be a non-empty string");
        // This coarse admin check runs before the lookup, so non-admins cannot probe whether a
        // LUID exists. The per-site check runs later, once the job is known.
        if (authUser == null || !(authUser.isSystemAdmin() || authUser.isSiteAdmin())) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + (authUser == null ? null : authUser.getUserId()) + " does not have permissions to cancelJob.");
        }
        Collection<FilterParam> filter = new LinkedList<>();
        filter.add(new FilterParam("luidUUID", "eq", jobLuid));
        List<com.elverel.model.workgroup.BackgroundJob> jobsResult = m_backgroundJobDao.getJobs(filter, null, null);
        // A LUID must match exactly one job. No match is reported as not found, and several
        // matches as an internal error.
        if (jobsResult.isEmpty()) {
            throw new NotFoundException(
                    SchedulingErrorCode.SCHEDULING_JOB_NOT_FOUND, "Job with LUID '" + jobLuid + "' could not be found.");
        } else if (jobsResult.size() > 1) {
            String errorMsg = "Found more than one({}) job, that matches {}.";
            throw new TableauRuntimeException(errorMsg, new ServerStatusInfo(new TableauErrorCode(0xA15D4D98),
                    TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }
        com.elverel.model.workgroup.BackgroundJob job = jobsResult.get(0);
        // A site admin who passed the coarse check is still refused here if the job belongs to
        // another site.
        verifyPermissionsToCancelJob(authUser, job);
        m_backgroundJobService.cancelJobById(authUser, job.getId(), null);
    }

    /**
     * Check if authUser can cancel the job
     */
    void verifyPermissionsToCancelJob(IAuthenticatedUser authUser, com.elverel.model.workgroup.BackgroundJob job) {
        // System admins may cancel any job. Site admins may cancel only jobs whose site id equals
        // their own. A job with no site id can only be cancelled by a system admin.
        Preconditions.checkNotNull(authUser, "authUser can't be null");
        Preconditions.checkNotNull(job, "job can't be null");
        String jobLuid = job.getLuid();
        // System admin can cancel any jobs.
        if (authUser.isSystemAdmin()) {
            S_LOGGER.debug("System admin permission check pass for " + jobLuid);
            return;
        }
        Integer jobSiteId = job.getSiteId();
        int authUserSiteId = authUser.getSiteId();
        // Site admin can cancel jobs on his/her site.
        if (authUser.isSiteAdmin() && jobSiteId != null && authUserSiteId == jobSiteId) {
            S_LOGGER.debug("Site[{}] admin permission check pass for {}", jobSiteId, jobLuid);
            return;
        }
        S_LOGGER.debug("Site[{}] permission check fail for {}", authUserSiteId, jobLuid);
        throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + authUser.getUserId() + " does not have permissions to cancelJob " + jobLuid + ".");
    }

    // Turns the DAO's null result into a NotFoundException, so callers never get a null task.
    private com.elverel.model.workgroup.Task findTaskOrThrowNotFound(final int id) {
        final com.elverel.model.workgroup.Task task = m_taskDao.findById(id);
        if (task == null) {
            throw new NotFoundException(SchedulingErrorCode.SCHEDULING_TASK_NOT_FOUND, "Task " + id + " could not be found.");
        }
        return task;
    }

    // Caches the first recognised value for this instance. An unknown value is never cached, so
    // every call logs and throws again. A null config value makes the string switch throw
    // NullPointerException.
    private IScheduleRecurrence.ScheduleType getConfiguredAutoScheduleType() {
        if (m_autoScheduleType != null) {
            return m_autoScheduleType;
        }

        String type = m_app.getString("vizportal.auto_schedule_type");
        switch (type) {
        case "hourly":
            m_autoScheduleType = IScheduleRecurrence.ScheduleType.HOURLY;
            break;
        case "daily":
            m_autoScheduleType = IScheduleRecurrence.ScheduleType.DAILY;
            break;
        case "weekly":
            m_autoScheduleType = IScheduleRecurrence.ScheduleType.WEEKLY;
            break;
        case "monthly":
            m_autoScheduleType = IScheduleRecurrence.ScheduleType.MONTHLY;
            break;
        default:
            S_LOGGER.error(String.format("Unknown schedule type: %s", type));
            throw new UnknownAutoScheduleType();
        }

        return m_autoScheduleType;
    }

    @Override
    public List<Object> countActiveCustomSchedules() {
        return m_scheduleDao.countActiveCustomSchedules();
    }

    @Override
    public List<Object> countOrphanCustomSchedules() {
        return m_scheduleDao.countOrphanCustomSchedules();
    }

    @Override
    public List<Object> countCustomJobsCreatedToday() {
        return m_scheduleDao.countCustomJobsCreatedToday();
    }

    @Override
    public List<Object> countCustomJobsCompletedToday() {
        return m_scheduleDao.countCustomJobsCompletedToday();
    }

    // Queues the job on the caller's site with the type's default priority and run-now set. Title
    // is passed through unchecked.
    public IBackgroundJob queueFlowEncryptionJob(final IAuthenticatedUser authUser, final Object[] args, final BackgroundJobType type, final String title) {
        Preconditions.checkNotNull(authUser, "authUser can't be null");
        Preconditions.checkNotNull(args, "args should not be null");
        Preconditions.checkNotNull(type, "type should not be null");
        if (!FLOW_ENCRYPTION_JOB_TYPES.contains(type)) {
            throw new IllegalArgumentException("job type " + type + " is invalid");
        }

        final IBackgroundJob retval;
        final BackgroundJobParams backgroundJobParams;

        backgroundJobParams = BackgroundJobParams.builder(type)
                .withArgs(args)
                .withPriority(type.getDefaultPriority())
                .withTitle(title)
                .withSubtitle("flow")
                .withSiteId(authUser.getSiteId())
                .withRunNow(true)
                .build();

        retval = m_backgroundJobService.queueJob(backgroundJobParams);

        return retval;
    }

    /**
     * The field delimiter string is a <. Used to join multiple strings with a less than sign delimiter.
     * (e.g. Schedule.ecd517c4-3bde-4cf7-ac55-656a098002d5 < Task.506f50d9-c9cb-4c9a-929d-66d52b0d9911)
     */
    @Override
    public String getFieldDelimiter() {
        return "<";
    }

    /**
     * The delimitFields method uses apache.common's StringUtils.join to transform string list items into a single delimited string.
     *
     * @param fields The list of strings to join with the field delimiter.
     * @return Joined list of strings that use the appropriate field delimiter.
     */
    @Override
    public String delimitFields(List<String> fields) {
        // Uses the commons-lang join, so ["a", "b"] gives "a<b", an empty list gives "", and a
        // null list gives null.
        return StringUtils.join(fields, getFieldDelimiter());
    }

    private void checkRunNowEnabled(final IAuthenticatedUser user) {
        if (!m_siteSettingsService.isRunNowEnabledOnSite(user)) {
            throw new ForbiddenOperationException(SiteErrorCode.SITE_RUN_NOW_DISABLED);
        }
    }

    @Override
    public boolean isSchedulingRefreshAllowedOnPublish(int siteId) {
        final boolean selfServiceScheduleForRefreshEnabledForSite =
                m_siteSettingsService.getSiteSettings(siteId).isSelfServiceScheduleForRefreshEnabled();
        final boolean selfServiceRefreshGloballyEnabled =
                m_featureActivationService.isFeatureActive("SelfServiceSchedulesForRefresh", siteId);
        // Publish-time refresh scheduling is allowed unless the feature is active for the site and
        // the site setting is also on. For example, feature active and setting on gives false;
        // either one off gives true.
        return !selfServiceRefreshGloballyEnabled || !selfServiceScheduleForRefreshEnabledForSite;
    }

    // rollbackFor Exception makes checked exceptions roll back too, not just runtime ones.
    @Override
    @Transactional(
            propagation = Propagation.REQUIRED,
            rollbackFor = Exception.class)
    public void setEnabledLinkedTaskStatusForSchedule(IAuthenticatedUser user, int scheduleId, boolean newEnabledState) {
        m_backgroundJobService.setEnabledLinkedTaskStatusForSchedule(user, scheduleId, newEnabledState);
    }

    private void lambdaUpdateScheduleInUseBySiteToSelfServiceSchedules(final int siteId,
        final Collection scheduleActionTypes, final Collection taskTypes,  final Integer recordsToBeUpdated, final Integer totalRecords) {
        m_scheduleDao.updateScheduleInUseBySiteToSelfServiceSchedules(siteId, recordsToBeUpdated, totalRecords,
            scheduleActionTypes, taskTypes);
    }

    private Integer lambdaGetExtractTaskCount(final Integer siteId, final Integer linkedTaskId,
        final Integer workbookContentId, final Integer datasourceContentId, final Integer publishedConnectionContentId) {
        // toIntExact throws ArithmeticException if the DAO count goes beyond the int range rather
        // than wrapping.
        return Math.toIntExact(m_taskDao.getExtractTaskCount(siteId, linkedTaskId, workbookContentId, datasourceContentId, publishedConnectionContentId));

    }

    private List lambdaGetExtractTasks(final int startRow, final PagingParams pagingParams, final List sortOrderClauses,
        final Integer siteId, final Integer linkedTaskId, final Integer workbookContentId,
        final Integer datasourceContentId, final Integer publishedConnectionContentId) {
        // pagingParams must be non-null; only its maxItems is used, and startRow is passed
        // separately.
        return m_taskDao.getExtractTasks(startRow, pagingParams.maxItems, sortOrderClauses, siteId,
            linkedTaskId, workbookContentId, datasourceContentId, publishedConnectionContentId);
    }

}
