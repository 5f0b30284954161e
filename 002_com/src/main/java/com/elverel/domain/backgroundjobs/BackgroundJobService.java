package com.elverel.domain.backgroundjobs;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.model.workgroup.dao.IBackgroundJobDao;
import com.elverel.utils.LUIDValidator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Manages workgroup background jobs via high level domain operations.
 */
@Component("VizPortalBackgroundJobService")
public class BackgroundJobService implements IBackgroundJobService
{
    private static final Logger LOGGER = LoggerFactory.getLogger(BackgroundJobService.class);

    private final IBackgroundJobDao m_backgroundJobDao;
    private final com.elverel.model.workgroup.service.IBackgroundJobService m_workgroupBackgroundJobService;
    private final IAppConfig m_appConfig;
    private final ISchedulingService m_schedulingService;
    private final IAuthorizationService m_authorizationService;
    private final IUserService m_userService;
    private final ISystemUserService m_systemUserService;

    // Static join point describing deletePendingAndInProgressJobs for the woven aspects
    private static JoinPoint.StaticPart s_deletePendingAndInProgressJobsStaticPart;

    /**
     * Built once at class load so every call to deletePendingAndInProgressJobs shares the same
     * static join point; it must exist before any instance method runs.
     */
    static
    {
        initJoinPoints();
    }

    @Autowired
    @Lazy
    public BackgroundJobService(IBackgroundJobDao backgroundJobDao, com.elverel.model.workgroup.service.IBackgroundJobService workgroupBackgroundJobService,
                                IAppConfig appConfig, ISchedulingService schedulingService, IAuthorizationService authorizationService, IUserService userService, ISystemUserService systemUserService)
    {
        m_backgroundJobDao = backgroundJobDao;
        m_workgroupBackgroundJobService = workgroupBackgroundJobService;
        m_appConfig = appConfig;
        m_schedulingService = schedulingService;
        m_authorizationService = authorizationService;
        m_userService = userService;
        m_systemUserService = systemUserService;
    }

    /**
     * @param user the users requesting the background job
     * @param jobId the id of the job to search for
     * @return the job found
     * @throws NotFoundException If the job cannot be found
     * @throws PermissionDeniedException when calling user is not permitted to access the background job data
     */
    @Override
    public IBackgroundJob findById(final IAuthenticatedUser user, final Integer jobId)
    {
        // A missing job is reported before permissions are checked, so an unknown id and a
        // forbidden id raise different exceptions.
        IBackgroundJob entity = m_workgroupBackgroundJobService.findById(jobId);
        if (entity == null)
        {
            throw new NotFoundException(CommonErrorCode.BACKGROUND_JOB_NOT_FOUND, "Background job " + jobId + " cannot be found.");
        }
        // Access is granted to system admins, service process users, site admins of the job's
        // site, or the owner named in a refresh job's args; everyone else is denied.
        if (!user.isSystemAdmin() && !user.isServiceProcessUser() && !isSiteAdminForTheJobSite(user, entity) && !isUserRefreshJobOwner(user, entity))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "The user is not permitted to call this method");
        }
        return entity;
    }

    /**
     * @param user the users requesting the background job
     * @param jobLuid a LUID
     * @return the job found
     * @throws NotFoundException If the job cannot be found
     */
    public IBackgroundJob findBySiteIdAndLuid(final IAuthenticatedUser user, final String jobLuid)
    {
        // A LUID that does not parse is reported as not found, the same as a job that does not
        // exist.
        UUID uuid = LUIDValidator.parseLuid(jobLuid);
        if (uuid == null)
        {
            throw new NotFoundException(CommonErrorCode.BACKGROUND_JOB_NOT_FOUND, "Background job " + jobLuid + " cannot be found.");
        }
        // The lookup is scoped to the caller's site, so a job on another site reads as not found
        // even for a system admin.
        IBackgroundJob entity = m_backgroundJobDao.findBySiteIdAndLuid(user.getSiteId(), uuid);
        if (entity == null)
        {
            throw new NotFoundException(CommonErrorCode.BACKGROUND_JOB_NOT_FOUND, "Background job " + jobLuid + " cannot be found.");
        }
        // Unlike findById, service process users are not admitted here, but the creator of an
        // UpdateUploadedFile job is.
        if (!user.isSystemAdmin() && !isSiteAdminForTheJobSite(user, entity) && !isUserRefreshJobOwner(user, entity) && !isUserUpdateUploadedFileJobOwner(user, entity))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "The user is not permitted to call this method");
        }

        // The DAO entity is returned wrapped in a BackgroundJob built from it.
        return new BackgroundJob.BackgroundJobBuilder(entity).build();
    }

    /**
     * @param       user                            the users requesting the background job
     * @param       jobType                         the type associated with the background job
     * @return the job found
     */
    public IBackgroundJob findMostRecentlyCompletedByType(final IAuthenticatedUser user, final String jobType)
    {
        IBackgroundJob entity = m_backgroundJobDao.findLastCompletedJobByType(jobType);
        if (entity == null)
        {
            LOGGER.debug(String.format("No completed job found for type %s", jobType));
            // No completed job of this type gives null rather than NotFoundException.
            return null;
        }
        LOGGER.debug(String.format("Found completed job %s for type %s", entity.getJobName(), jobType));
        return entity;
    }

    // Filters out jobs whose args could not be read because of a YAMLException.
    private static boolean jobWillNotThrowYamlException(IBackgroundJob backgroundJob)
    {
        List<Object> args = backgroundJob.getArgs();
        // Only a single-element args list holding a String with the YAML failure marker is
        // dropped; any other shape, including an empty list, passes.
        boolean willThrowYamlException = (args.size() == 1
                && args.get(0) instanceof String
                && ((String) args.get(0)).contains("Failed to get args due to a YAMLException"));
        return !willThrowYamlException;
    }

    /**
     * Retrieves jobs of type RefreshExtracts or IncrementExtracts that are pending or in progress.
     * Only service process users may call this; site id 0 yields no jobs.
     * @return List of IBackgroundJob. List::isEmpty if no incomplete extract jobs are found.
     */
    public List<IBackgroundJob> findNotCompletedExtractJobs(IAuthenticatedUser user)
    {
        // The permission check runs before the site check, so a non-service user on site 0 is
        // still denied.
        throwIfNotServiceProcessUser(user);

        // Site id 0 yields an empty list without querying.
        if(user.getSiteId() == 0)
        {
            return Collections.emptyList();
        }

        // Only RefreshExtracts and IncrementExtracts are included; TemplateCreationRefreshExtracts
        // jobs are not.
        List<String> jobTypes = Lists.newArrayList(BackgroundJobType.RefreshExtracts.getJobType(), BackgroundJobType.IncrementExtracts.getJobType());
        return m_backgroundJobDao.findNotCompletedJobsByTypeAndSite(jobTypes, user.getSiteId()).stream()
                .filter(BackgroundJobService::jobWillNotThrowYamlException)
                .collect(Collectors.toList());
    }

    private void throwIfNotServiceProcessUser(IAuthenticatedUser user)
    {
        if (!user.isServiceProcessUser())
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }
    }

    private void throwIfNotSystemOrSiteAdminUser(IAuthenticatedUser user)
    {
        // A null user is denied rather than failing with NullPointerException. A site admin of any
        // site passes.
        if (user == null || (!user.isSystemAdmin() && !user.isSiteAdmin()))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "The user is not permitted to call this method");
        }
    }

    /**
     * @param user the users requesting the background job
     * @param workbookId the workbook Id for which we want to query the pending job
     * @param jobTypes the jobs types that are associated with the workbook
     */
    public List<IBackgroundJob> findIncompleteJobsForWorkbookByType(IAuthenticatedUser user, int workbookId, List<String> jobTypes)
    {
        return m_backgroundJobDao.findNotCompletedJobsByTypeAndSite(jobTypes, user.getSiteId())
                .stream().filter(BackgroundJobService::jobWillNotThrowYamlException)
                .filter(job ->{
                    // args[1] is taken as the workbook id. A job with fewer than two args, or with
                    // a non-Integer there, throws instead of being filtered out.
                    Integer id = (Integer)job.getArgs().get(1);
                    // Comparing an Integer with an int unboxes it, so this compares values, and a
                    // null id throws NullPointerException.
                    return id == workbookId;
                })
                .map(bj -> new BackgroundJob.BackgroundJobBuilder(bj).build())
                .collect(Collectors.toList());
    }

    /**
     * Enqueues a new background job:
     * @param       jobType             the type of background job.
     * @param       title               the title of the job.
     * @param       args                any additional job arguments.
     */
    public void enqueue(BackgroundJobType jobType, String title, List<Object> args)
    {
        // Priority always comes from the job type's default. args must be non-null because it is
        // turned into an array.
        BackgroundJobParams.Builder builder = BackgroundJobParams.builder(jobType)
                .withTitle(title)
                .withPriority(jobType.getDefaultPriority())
                .withArgs(args.toArray());
        queueJob(builder.build());

    }

    /**
     * @param jobType                           The type of job to create
     * @return                                  The BackgroundJob we created
     */
    @Override
    public IBackgroundJob queueJob(BackgroundJobType jobType)
    {
        // The job is queued with only the type set; everything else keeps the builder's defaults.
        BackgroundJobParams.Builder builder = BackgroundJobParams.builder(jobType);
        return queueJob(builder.build());
    }

    /**
     * @param user the users requesting the background job
     * @param workbookId the workbook id of the workbook pending extract jobs
     * @param workbookTitle the workbook title refreshing the extracts
     * @return a list of IBackgroundJobs running/pending RefreshExtracts jobs
     */
    public List<IBackgroundJob> findIncompleteExtractJobsForWorkbook(IAuthenticatedUser user, int workbookId, String workbookTitle)
    {
        // The DAO matches on title, so jobs of other workbooks with the same title are dropped by
        // the args[1] id check below.
        return m_backgroundJobDao.findIncompleteJobsWithTitle(user.getSiteId(), workbookTitle,
                ITask.TargetType.Workbook.name(), BackgroundJobType.RefreshExtracts)
                .stream()
                .filter(BackgroundJobService::jobWillNotThrowYamlException)
                .filter(bj-> (Integer)bj.getArgs().get(1) == workbookId)
                .collect(Collectors.toList());
    }

    /**
     * Find jobs matching jobName that were created after the given creation time floor.
     * @param   jobName                     The job name to look for
     * @param   siteId                      The site to look in
     * @param   serialCollectionId          The serial collection ID to look in
     * @param   creationTimeFloor           Jobs created after this time are returned
     * @return                              A list of jobs created after creationTimeFloor
     */
    public List<IBackgroundJob> findJobsCreatedAfter(String jobName, int siteId, int serialCollectionId, Date creationTimeFloor)
    {
        return m_workgroupBackgroundJobService.findJobsCreatedAfter(jobName, siteId, serialCollectionId, creationTimeFloor);
    }

    /**
     * Find pending jobs matching jobName that were created before the given creation time upper bound.
     * @param   jobName                     The job name to look for
     * @param   siteId                      The site to look in
     * @param   serialCollectionId          The serial collection ID to look in
     * @param   creationTimeUpperBound      Pending jobs created before this time are returned
     * @return                              A list of jobs created before creationTimeUpperBound
     */
    public List<IBackgroundJob> findPendingJobsCreatedBefore(String jobName, int siteId, int serialCollectionId, Date creationTimeUpperBound)
    {
        return m_workgroupBackgroundJobService.findPendingJobsCreatedBefore(jobName, siteId, serialCollectionId, creationTimeUpperBound);
    }

    /**
     * @param user authenticated user to run the command on the backgroundjob Dao
     * @param workbookId the workbook Id of to look for extract jobs
     * @param days number of days from now to find jobs
     * @return number of jobs refreshed within the last @days for @workbookId
     */
    public int getNumberOfExtractJobsInLastNDaysForWorkbook(IAuthenticatedUser user, int workbookId, int days)
    {
        // toIntExact throws ArithmeticException if the count does not fit in an int.
        return Math.toIntExact(m_backgroundJobDao.countWorkbookExtractJobsFromLastNDays(user.getSiteId(), workbookId, days));
    }

    /**
     * @param user authenticated user to run the command on the backgroundjob Dao
     * @param datasourceIds the datasource Ids to look for extract jobs
     * @param days number of days from now to find jobs
     * @return number of jobs refreshed within the last @days for @datasourceIds
     */
    public int getNumberOfExtractJobsInLastNDaysForDatasources(IAuthenticatedUser user, List<Integer> datasourceIds, int days)
    {
        return Math.toIntExact(m_backgroundJobDao.countDatasourceExtractJobsFromLastNDays(user.getSiteId(), datasourceIds, days));
    }

    /**
     * Deletes all the pending and in progress background jobs.
     * @param authUser the calling user, must be a service process user
     * @return count of deleted jobs.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int deletePendingAndInProgressJobs(IAuthenticatedUser authUser)
    {
        // Transaction logging advice wraps the transactional advice, which wraps the method body
        JoinPoint joinPoint = Factory.makeJP(s_deletePendingAndInProgressJobsStaticPart, this, this, authUser);
        // The order service, user, join point must match the indexes the closures read from their
        // state.
        Object[] closureState = new Object[] { this, authUser, joinPoint };
        // The logging aspect runs the transaction closure, which enters the transaction advice,
        // which runs the body. The int result comes back boxed and is unboxed here.
        return Conversions.intValue(TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new DeletePendingAndInProgressJobsTransactionClosure(closureState).linkClosureAndJoinPoint(69648)));
    }

    /**
     * @param authUser the users requesting the background job
     * @param filters Collection of filters which could be applied to the lookup.
     * @param sortClauses Collection of sort clauses which could be applied to the lookup.
     * @param pagingParams paging info for the lookup
     * @return PageOfItems which contain BackgroundJob's matching filters/sorting parameters
     */
    public PageOfItems<IBackgroundJob> findJobs(IAuthenticatedUser authUser, Collection<FilterParam> filters,
                                                                     Collection<SortOrderClause> sortClauses, PagingParams pagingParams)
    {
        throwIfNotSystemOrSiteAdminUser(authUser);

        // The total ignores paging, so it counts every job matching the filters; it must fit in an
        // int.
        int jobsCount = Math.toIntExact(m_backgroundJobDao.getJobsCount(filters));
        List<IBackgroundJob> jobsFound;
        // When nothing matches, the page query is skipped.
        if(jobsCount > 0)
        {

            jobsFound = m_backgroundJobDao.getJobs(filters, sortClauses, pagingParams).stream()
                    .map(bj -> new BackgroundJob.BackgroundJobBuilder(bj)
                            .build())
                    .collect(Collectors.toList());
        }
        else
        {
            jobsFound = Collections.emptyList();
        }

        // Null paging params or a null start index count as offset 0.
        int startIdx = pagingParams != null && pagingParams.startIndex != null ? pagingParams.startIndex : 0;
        // Whether there are still more pages that could be fetched
        final boolean isMore = startIdx + jobsFound.size() < jobsCount;
        return new PageOfItems<>(jobsFound, jobsCount, isMore);
    }

    /**
     * @param authUser the users requesting the background job
     * @param filters Collection of filters which could be applied to the lookup.
     * @param sortClauses Collection of sort clauses which could be applied to the lookup.
     * @param pagingParams paging info for the lookup
     * @return PageOfItems which contain BackgroundJob's and their matching tasks matching filters/sorting parameters
     */
    public PageOfItems<IBackgroundJobAndTask> findJobsWithTask(IAuthenticatedUser authUser, Collection<FilterParam> filters,
                                                               Collection<SortOrderClause> sortClauses, PagingParams pagingParams)
    {
        throwIfNotSystemOrSiteAdminUser(authUser);

        int jobsCount = Math.toIntExact(m_backgroundJobDao.getJobsCount(filters));
        List<IBackgroundJobAndTask> jobsFound;
        if(jobsCount > 0)
        {
            // A job without a task is paired with a null task.
            jobsFound = m_backgroundJobDao.getJobsWithTask(filters, sortClauses, pagingParams).stream()
                    .map(job -> new BackgroundJobAndTask(
                            new BackgroundJob.BackgroundJobBuilder(job).build(),
                            job.getTask() != null ? new Task(job.getTask()) : null))
                    .collect(Collectors.toList());
        }
        else
        {
            jobsFound = Collections.emptyList();
        }

        int startIdx = pagingParams != null && pagingParams.startIndex != null ? pagingParams.startIndex : 0;
        // Whether there are still more pages that could be fetched
        final boolean isMore = startIdx + jobsFound.size() < jobsCount;
        return new PageOfItems<>(jobsFound, jobsCount, isMore);
    }

    /**
     * Convenience wrapper around {@link #cancelJobById(IAuthenticatedUser, int, String, boolean, Integer, boolean, boolean, boolean)}.
     * This cancels the given job and notifies the creator of the job.
     *
     * @param callingUser the user making the call
     * @param backgroundJobId the id of the job to be cancelled
     * @param cancellationReason the reason for cancelling the job
     */
    @Override
    public void cancelJobById(IAuthenticatedUser callingUser, int backgroundJobId, String cancellationReason)
    {
        // Notifies the caller and the job creator only: no project owner and no administrators.
        cancelJobById(callingUser, backgroundJobId, cancellationReason, true, null, false, false, false);
    }

    /**
     * Cancel the job with the passed in Id and notify the selected users, up to the configured maximum.
     *
     * @param callingUser the user making the call
     * @param backgroundJobId the id of the job to be cancelled
     * @param cancellationReason the reason for cancelling the job
     * @param notifyJobCreator true if the job creator should be notified, false otherwise
     * @param projectOwnerId an optional project owner id to be notified
     * @param needProjectOwner passed on to the job cancellation
     * @param notifyServerAdministrators true if all server administrators should be notified
     * @param notifySiteAdministrators true if all site administrators should be notified
     */
    public void cancelJobById(IAuthenticatedUser callingUser, int backgroundJobId, String cancellationReason, boolean notifyJobCreator,
                              Integer projectOwnerId, boolean needProjectOwner, boolean notifyServerAdministrators, boolean notifySiteAdministrators)
    {
        // Read on every call, so a config change applies to the next cancellation. Zero empties
        // the list, and a negative value makes the limit below throw IllegalArgumentException.
        int maxUsersToNotify = m_appConfig.getInt(
            "backgrounder.job_management_cancellation_max_num_users_notified"
        );
        // findById throws for a missing job or a caller it does not admit before any user lookups
        // happen.
        IBackgroundJob job = findById(callingUser, backgroundJobId);

        // A set, so a user who is the caller, creator and an admin is notified once.
        Set<Integer> usersToNotify = new LinkedHashSet<>();

        // notify caller - the caller should always be in the list of users to notify
        usersToNotify.add(callingUser.getUserId());

        if (notifyJobCreator)
        {
            Integer creatorId = job.getCreatorId();
            // When the creator must be notified but is unknown, the whole cancellation fails and
            // nothing is cancelled.
            if (creatorId == null) {
                throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND, "Could not find job creator");
            }
            usersToNotify.add(creatorId);
        }

        if (projectOwnerId != null)
        {
            usersToNotify.add(projectOwnerId);
        }

        if (notifySiteAdministrators)
        {
            // Site admins can only be listed for a job that records its site.
            if (job.getSiteId() == null)
            {
                throw new InvalidParameterException(CommonErrorCode.INVALID_SITE);
            }
            // The service process user is taken from the caller's site, while the admins listed
            // are those of the job's site.
            IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(callingUser.getSiteId());
            List<? extends ISearchServiceItem> siteAdmins = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getSiteAdmins(serviceProcessUser, job.getSiteId()));
            usersToNotify.addAll(siteAdmins.stream().map(ISearchServiceItem::getId).collect(Collectors.toList()));
        }

        if (notifyServerAdministrators)
        {
            // Each system admin maps to the first site user returned for it. A system admin with
            // no site user makes Optional.get throw NoSuchElementException.
            List<Integer> serverAdmins = m_systemUserService.getSystemAdmins(callingUser).stream()
                .map(systemUser -> m_userService.getUsersForSystemUserIds(callingUser, Collections.singletonList(systemUser.getSystemUserId())).stream())
                .map(Stream::findFirst)
                .map(Optional::get)
                .map(ISearchServiceItem::getId)
                .collect(Collectors.toList());
            usersToNotify.addAll(serverAdmins);
        }

        // The trim keeps insertion order, so the caller and then the job creator are kept first.
        if (usersToNotify.size() > maxUsersToNotify) {
            usersToNotify = usersToNotify.stream().limit(maxUsersToNotify).collect(Collectors.toCollection(LinkedHashSet::new));
        }

        // The overload below runs its own check, admitting only system admins and site admins of
        // the job's site. Passing findById as a job owner or service process user is not enough.
        cancelJobById(callingUser, backgroundJobId, cancellationReason, new ArrayList<>(usersToNotify), needProjectOwner);
    }

    // Cancels the job and notifies the given users
    public void cancelJobById(IAuthenticatedUser user, int backgroundJobId, String cancellationReason, List<Integer> usersToNotify, boolean needProjectOwner)
    {
        // The job is loaded again from the DAO and must be the model BackgroundJob class for the
        // cast to succeed.
        com.elverel.model.workgroup.BackgroundJob backgroundJob = (com.elverel.model.workgroup.BackgroundJob) m_backgroundJobDao.findById(backgroundJobId);
        if (backgroundJob == null)
        {
            throw new NotFoundException(CommonErrorCode.BACKGROUND_JOB_NOT_FOUND, "Background job for id " + backgroundJobId + " could not be found.");
        }
        throwIfNotSystemAdminOrSiteAdminForJobSite(user, backgroundJob);

        m_workgroupBackgroundJobService.cancelJob(backgroundJob, user.getUserId(), cancellationReason, usersToNotify, needProjectOwner);
    }

    public long getCompletedBackgroundJobsCountByFinishCode(IAuthenticatedUser authenticatedUser, IBackgroundJob.FinishCode finishCode, Collection<FilterParam> filters)
    {
        // Permission is checked before the finish code, so an unauthorised caller never gets the
        // parameter error.
        throwIfNotSystemOrSiteAdminUser(authenticatedUser);

        if (null == finishCode)
        {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER, "Background jobs finish code should not be null.");
        }

        // The filters are copied so the caller's collection is never modified by the two filters
        // added below.
        if (filters == null)
        {
            filters = new ArrayList<>();
        }
        else
        {
            filters = new ArrayList<>(filters);
        }

        FilterParam finishCodeFilter = new FilterParam("finishCode", "eq", finishCode);
        // A job counts as completed only when its progress is exactly 100.
        FilterParam completedJobFilter = new FilterParam("progress", "eq", 100);
        filters.add(finishCodeFilter);
        filters.add(completedJobFilter);

        return m_backgroundJobDao.getJobsCount(filters);
    }

    /**
     * @param job
     *            the IBackgroundJob object looking for the task for
     * @param user
     *            the user requesting the task
     *
     * @return the ITask associated with the BackgroundJob, or Optional.empty if there is none
     */
    public Optional<ITask> getTask(IBackgroundJob job, IAuthenticatedUser user)
    {
        return BackgroundJobHelper.getTaskForJob(job, user, m_schedulingService);
    }

    private void throwIfNotSystemAdminOrSiteAdminForJobSite(IAuthenticatedUser user, IBackgroundJob job)
    {
        if (!user.isSystemAdmin() && !isSiteAdminForTheJobSite(user, job))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "The user is not permitted to call this method");
        }
    }

    private boolean isSiteAdminForTheJobSite(IAuthenticatedUser user, IBackgroundJob job)
    {
        // Null input is logged and treated as not a site admin rather than thrown.
        if (job == null || user == null)
        {
            LOGGER.error("either job or user were null, when running isSiteAdminForTheJobSite");
            return false;
        }
        if (!user.isSiteAdmin())
        {
            return false;
        }
        Integer authUserSiteId = user.getSiteId();

        // First, look in the site id. If it is not there, look in the specific arguments for the extract refresh job.
        Integer jobSiteId = job.getSiteId();
        if (jobSiteId != null)
        {
            // When the job records its site, the args are never consulted, even if they name a
            // different site.
            return authUserSiteId.equals(jobSiteId);
        }
        Integer jobSiteIdFromArgs = getJobSiteIdFromArgs(job);
        return jobSiteIdFromArgs != null && jobSiteIdFromArgs.equals(authUserSiteId);
    }

    /**
     * Returns the site_id of the arguments if it is an extract refresh job. Returns null for all other jobs.
     */
    private Integer getJobSiteIdFromArgs(final IBackgroundJob job)
    {
        if (job == null)
        {
            return null;
        }
        List<Object> args = job.getArgs();
        if (args == null)
        {
            return null;
        }
        if (job.getJobType() == null)
        {
            return null;
        }
        switch(job.getJobType())
        {
            case RefreshExtracts :
            case IncrementExtracts:
            case TemplateCreationRefreshExtracts:
                // For extract jobs, args[5] holds the site id; fewer than six args gives null.
                if (args.size() < 6)
                {
                    return null;
                }
                // A non-Integer value at args[5] throws ClassCastException.
                return (Integer) args.get(5);
            default:
                return null;
        }
    }

    /**
     * Checks to see if the user requesting the background job is the user who initiated the job.
     * @return true if the job is a refresh, incremental or template creation refresh job whose args name this user and site,
     * false otherwise.
     */
    private boolean isUserRefreshJobOwner(IAuthenticatedUser user, IBackgroundJob job)
    {
        BackgroundJobType type = job.getJobType();
        // Only incremental, refresh and template creation refresh jobs carry an owner in their
        // args; every other type is never owned here.
        if (type == null || (!BackgroundJobType.isIncrementalOrRefreshJob(type) && !type.equals(BackgroundJobType.TemplateCreationRefreshExtracts) ))
        {
            return false;
        }

        List<Object> args = job.getArgs();
        // args[5] is the site id and args[6] the user id, so at least seven args are required.
        if (args == null || args.size() < 7)
        {
            return false;
        }
        Integer siteId = (Integer) args.get(5);
        Integer userId = (Integer) args.get(6);
        if (siteId == null || userId == null)
        {
            return false;
        }
        // Both site and user must match; owning a job with the same user id on another site is not
        // enough.
        return user.getSiteId() == siteId.intValue()
            && user.getUserId() == userId.intValue();
    }

    /**
     * Lets uploaders see their own UpdateUploadedFile background jobs.
     * @return true if the job is an UpdateUploadedFile job created by this user on this site, false otherwise.
     */
    private boolean isUserUpdateUploadedFileJobOwner(IAuthenticatedUser user, IBackgroundJob job)
    {
        BackgroundJobType type = job.getJobType();
        // Unlike refresh jobs, ownership comes from the job's own site and creator fields, not
        // from args.
        if (type == null || !type.equals(BackgroundJobType.UpdateUploadedFile) )
        {
            return false;
        }

        Integer siteId = job.getSiteId();
        Integer userId = job.getCreatorId();
        if (siteId == null || userId == null)
        {
            return false;
        }
        return user.getSiteId() == siteId.intValue()
            && user.getUserId() == userId.intValue();
    }

    /**
     * A longer note to be used for additional information about the current state or purpose of this job.
     *
     * @param jobId id of the job to add the note to.
     * @param note the note to store.
     */
    @Override
    public void addNote(final Integer jobId, final String note)
    {
        m_workgroupBackgroundJobService.addNote(jobId, note);
    }

    /**
     * Sets the progress of the BackgroundJob.
     *
     * @param user
     *            the user setting the progress
     * @param jobId
     *            id of the job to set the progress on
     * @param percentage
     *            the progress - range of 0 to 100
     */
    public void setProgressById(IAuthenticatedUser user, int jobId, int percentage)
    {
        m_workgroupBackgroundJobService.setProgressById(user, jobId, percentage);
    }

    /**
     * Set notes on a job once its complete
     * @param jobId id of the job to add the note to.
     * @param note the note to store.
     */
    public void setNote(int jobId, final String note)
    {
        m_workgroupBackgroundJobService.setNote(jobId, note);
    }

    /**
     * Queues a job to be executed asynchronously.
     *
     * @param job the job to be executed
     * @return the queued job
     */
    public IBackgroundJob queueJob(final IBackgroundJob job)
    {
        return m_workgroupBackgroundJobService.queueJob(job);
    }

    /**
     * @param jobParams
     *            The BackgroundJobParams object containing the parameters of the background job to be queued
     *
     * @return a new queued job
     */
    @Override
    public IBackgroundJob queueJob(BackgroundJobParams jobParams)
    {
        BackgroundJob.BackgroundJobBuilder backgroundJobBuilder = new BackgroundJob.BackgroundJobBuilder(jobParams);
        return m_workgroupBackgroundJobService.queueJob(backgroundJobBuilder.build());
    }

    /**
     * Called periodically to cleanup any jobs that are running on a worker that have crashed.
     *
     * @param currentTime The current time.
     * @return The number of cancelled jobs.
     */
    @Override
    public int cleanupCrashedJobs(final Date currentTime)
    {
        return m_workgroupBackgroundJobService.cleanupCrashedJobs(currentTime);
    }

    /**
     * Delete old completed jobs from the system.
     */
    @Override
    public void deleteOldCompletedJobs()
    {
        m_workgroupBackgroundJobService.deleteOldCompletedJobs();
    }

    /**
     * Cancels old jobs in the overflow queue.
     */
    @Override
    public void cancelOldOverflowQueueJobs(final Integer cancellingUserId)
    {
        m_workgroupBackgroundJobService.cancelOldOverflowQueueJobs(cancellingUserId);
    }

    /**
     * @param jobIds Ids of BackgroundJobs to be retrieved
     * @return Map of BackgroundJobs.
     */
    @Override
    public Map<Integer, IBackgroundJob> findByIds(final Collection<Integer> jobIds)
    {
        return m_workgroupBackgroundJobService.findByIds(jobIds);
    }

    /**
     * Finds the most recent job of the given job type whose args match the passed in args.
     *
     * @param jobType that we are interested in
     * @param args to lookup
     * @return IBackgroundJob or null if not found
     */
    public IBackgroundJob findLastJobByTypeAndArgs(BackgroundJobType jobType, Object...args)
    {
        return m_workgroupBackgroundJobService.findLastJobByTypeAndArgs(jobType, args);
    }


    /**
     * Adds a failed background job as completed.
     *
     * @param backgroundJobParams the data required by a BackgroundJob object representing a job
     * to be run in the background.
     * @param notes any notes about the job
     * @param startedAtTimeInMillis the time the first attempt was made
     */
    public IBackgroundJob addFailedJobAsComplete(final BackgroundJobParams backgroundJobParams, final String notes, final Date startedAtTimeInMillis)
    {
        BackgroundJob.BackgroundJobBuilder backgroundJobBuilder = new BackgroundJob.BackgroundJobBuilder(backgroundJobParams);
        return m_workgroupBackgroundJobService.addFailedJobAsComplete(backgroundJobBuilder.build(), notes, startedAtTimeInMillis);
    }

    /**
     * Promotes jobs from the overflow queue.
     */
    @Override
    public int promoteFromOverflowQueue()
    {
        return m_workgroupBackgroundJobService.promoteFromOverflowQueue();
    }

    /**
     * Record minutely metrics regarding background job tasks.
     */
    @Override
    public void recordMinutelyMetrics()
    {
        m_workgroupBackgroundJobService.recordMinutelyMetrics();
    }

    /**
     * Record hourly metrics regarding background job tasks.
     */
    @Override
    public void recordHourlyMetrics()
    {
        m_workgroupBackgroundJobService.recordHourlyMetrics();
    }

    /**
     * Record daily metrics regarding background job tasks.
     */
    @Override
    public void recordDailyMetrics()
    {
        m_workgroupBackgroundJobService.recordDailyMetrics();
    }

    /**
     * Cancels incomplete background jobs based on job types and args.
     *
     * @param user the user
     * @param targetId the id of the target
     * @param targetName the name of the target
     * @param targetType the type of the target
     * @param callback           Consumer passed on for the affected background jobs
     * @param jobType            the BackgroundJobType
     * @param usersToNotify notify the users of the cancelled jobs
     * @return the number of background jobs that were cancelled
     */
    public int cancelIncompleteBackgroundJobs(IAuthenticatedUser user, int targetId, String targetName, ITask.TargetType targetType,
                                              Consumer<IBackgroundJob> callback, BackgroundJobType jobType, Set<Integer> usersToNotify)
    {
        return m_workgroupBackgroundJobService.cancelIncompleteBackgroundJobs(user, targetId, targetName, targetType, callback, jobType, usersToNotify);
    }

    /**
     * Finds the most recent failed job of the given job type whose args match the passed in args.
     *
     * @param jobType that we are interested in
     * @param args to lookup
     * @return IBackgroundJob or null if not found
     */
    public IBackgroundJob findLastFailedJobByTypeAndArgs(BackgroundJobType jobType, Object...args)
    {
        return m_workgroupBackgroundJobService.findLastFailedJobByTypeAndArgs(jobType, args);
    }

    /**
     * Retrieves jobs of the specified job type and args and checks the lastest numJobs jobs to determine if they are all failed.
     *
     * @param numJobs number of latest jobs on which to check the failure status
     * @param jobType to filter
     * @param args to filter
     * @return true if latest numJobs jobs for any given args has failed for the specified job type, otherwise false.
     */
    public boolean hasFailedLatestJobsWithArgs(int numJobs, String jobType, Object... args)
    {
        return m_workgroupBackgroundJobService.hasFailedLatestJobsWithArgs(numJobs, jobType, args);
    }

    /**
     * @param jobTypes list of job types
     * @return the pending and incomplete jobs whose job names match with any values from the list above
     */
    public List<IBackgroundJob> findNotCompletedJobsByType(List<String> jobTypes)
    {
        return m_workgroupBackgroundJobService.findNotCompletedJobsByType(jobTypes);
    }

    /**
     * Cancel all jobs with job names matching any of the above job types. These jobs must also be on a certain site
     * @param jobTypes list of job types
     * @param siteId site ID
     * @param cancellingUserId user ID of the cancelling user
     * @param cancellationMessage extra note to record for the cancellation
     */
    public void cancelJobsByTypes(List<BackgroundJobType> jobTypes, int siteId, Integer cancellingUserId, String cancellationMessage)
    {
        m_workgroupBackgroundJobService.cancelJobsByTypes(jobTypes, siteId, cancellingUserId, cancellationMessage);
    }

    /**
     * @param backgroundJob
     *            job to be updated
     * @param newTitle
     *            if not null, updated title for the job
     * @param newNotes
     *            if not null, updated notes for the job
     */
    public void updateJobTitleAndNotes(IBackgroundJob backgroundJob, String newTitle, String newNotes)
    {
        BackgroundJob.BackgroundJobBuilder jobBuilder = new BackgroundJob.BackgroundJobBuilder(backgroundJob);
        // A null value leaves that field unchanged, but an empty string does overwrite it.
        if(newTitle != null)
        {
            jobBuilder.setTitle(newTitle);
        }
        if(newNotes != null)
        {
            jobBuilder.setNotes(newNotes);
        }
        IBackgroundJob jobWithNetTitle = jobBuilder.build();
        m_workgroupBackgroundJobService.updateJob(jobWithNetTitle);
    }

    // Body of deletePendingAndInProgressJobs, run inside the transaction
    static final int deletePendingAndInProgressJobsBody(BackgroundJobService service, IAuthenticatedUser authUser, JoinPoint joinPoint)
    {
        // Runs inside the transaction; a denied caller throws, and rollbackFor Exception rolls the
        // transaction back before anything is deleted.
        Preconditions.checkNotNull(authUser);
        service.throwIfNotServiceProcessUser(authUser);

        return service.m_backgroundJobDao.deletePendingAndInProgressJobs();
    }

    // Runs the body of deletePendingAndInProgressJobs through the Spring transaction aspect
    static final int deletePendingAndInProgressJobsTransactional(BackgroundJobService service, IAuthenticatedUser authUser, JoinPoint joinPoint)
    {
        // The transaction advice reads its attributes through the static join point, so that join
        // point must describe deletePendingAndInProgressJobs.
        AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureState = new Object[] { service, authUser, joinPoint };
        // The body closure runs only within the transaction this advice opens; its boxed result is
        // unboxed here.
        return Conversions.intValue(transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
                service, new DeletePendingAndInProgressJobsBodyClosure(closureState), s_deletePendingAndInProgressJobsStaticPart));
    }

    private static void initJoinPoints()
    {
        Factory factory = new Factory("BackgroundJobService.java", BackgroundJobService.class);
        // The signature strings must name the real method, declaring type, parameter type and
        // name, and return type. The aspects identify the method and its annotations through them.
        s_deletePendingAndInProgressJobsStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deletePendingAndInProgressJobs",
                        "com.elverel.domain.backgroundjobs.BackgroundJobService",
                        "com.elverel.domain.user.IAuthenticatedUser", "authUser", "", "int"), 265);
    }
}
