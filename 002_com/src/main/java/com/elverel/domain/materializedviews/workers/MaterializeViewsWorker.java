/*
 * Runs a background job that builds materialized views for one workbook and records how the job
 * ended. executeWithDataengine reads the job arguments. When adaptiveDataAccelerationPrototype()
 * is on, it narrows the view ids to enabled sheets. findSkipResultState can then abort or skip the
 * job; otherwise materializeInternal creates the query and view SOS directories, may obtain an
 * encryption key, and hands a builder lambda to doMaterializationAndPersistResults. That method
 * throttles, builds, uploads or publishes, persists and reports telemetry. finalActions stores the
 * final state, adds a job note and saves acceleration stats; it runs from the finally block and
 * from the cancel and failure hooks, which reach the job through the m_jobsArgs and m_workbook
 * fields. The prototype flag decides whether state and results are kept per sheet through
 * AdaptiveDataAccelerationService or per workbook through IMaterializedViewService.
 */
package com.elverel.domain.materializedviews.workers;

import static com.elverel.domain.materializedviews.service.IMaterializedViewService.MaterializedViewStateForResource.AllMaterializedToExternalCache;
import static com.elverel.domain.materializedviews.service.IMaterializedViewService.MaterializedViewStateForResource.Enabled;
import static com.elverel.domain.materializedviews.service.IMaterializedViewService.MaterializedViewStateForResource.JobAbortedDueToIncorrectParameters;
import static com.elverel.domain.materializedviews.service.IMaterializedViewService.MaterializedViewStateForResource.JobFailed;
import static com.elverel.domain.materializedviews.service.IMaterializedViewService.MaterializedViewStateForResource.JobSkippedDueToResourceConstraint;
import static com.elverel.domain.materializedviews.service.IMaterializedViewService.MaterializedViewStateForResource.JobSubmitted;
import static com.elverel.domain.materializedviews.service.IMaterializedViewService.MaterializedViewStateForResource.MaterializationNotUseful;
import static com.elverel.domain.materializedviews.service.IMaterializedViewService.MaterializedViewStateForResource.Materialized;
import static com.elverel.domain.materializedviews.service.IMaterializedViewService.MaterializedViewStateForResource.RedundantJobSkipped;
import static com.elverel.domain.materializedviews.service.IMaterializedViewService.MaterializedViewTriggerEvent.ExtractRefreshed;
import static com.elverel.domain.materializedviews.service.IMaterializedViewService.MaterializedViewTriggerEvent.ExtractRefreshedWithCalculatedField;
import static com.elverel.domain.materializedviews.service.IMaterializedViewService.MaterializedViewTriggerEvent.RunNow;
import static com.elverel.domain.materializedviews.service.IMaterializedViewService.MaterializedViewTriggerEvent.Scheduled;
import static com.elverel.domain.materializedviews.service.IMaterializedViewService.MaterializedViewTriggerEvent.SiteSubscribed;
import static com.elverel.domain.materializedviews.service.IMaterializedViewService.MaterializedViewTriggerEvent.WebAuthoringSave;
import static com.elverel.domain.materializedviews.service.IMaterializedViewService.MaterializedViewTriggerEvent.WorkbookPublished;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.keymanagement.KeyGenerationResult;
import com.vallalor.keymanagement.keys.IKey;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocaleCode;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.ITask.TaskType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IContentItemWithSize;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.customizedviews.ICustomizedViewDataService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.extracts.workers.DataengineDependentWorker;
import com.elverel.domain.hyper.HyperDatabaseKind;
import com.elverel.domain.hyper.IHyperDatabase;
import com.elverel.domain.hyper.IHyperDatabaseService;
import com.elverel.domain.materializedviews.IMaterializedQuery;
import com.elverel.domain.materializedviews.MaterializedViewJobArguments;
import com.elverel.domain.materializedviews.MaterializedViewParams;
import com.elverel.domain.materializedviews.service.AdaptiveDataAccelerationService;
import com.elverel.domain.materializedviews.service.AdaptiveDataAccelerationService.MaterializationResultWrapper;
import com.elverel.domain.materializedviews.service.AdaptiveDataAccelerationService.SheetNameViewIdMappings;
import com.elverel.domain.materializedviews.service.IMaterializedViewService;
import com.elverel.domain.materializedviews.service.IMaterializedViewService.MaterializedViewStateForResource;
import com.elverel.domain.materializedviews.service.IMaterializedViewService.MaterializedViewTriggerEvent;
import com.elverel.domain.materializedviews.service.MaterializedViewsEncryptionService;
import com.elverel.domain.materializedviews.service.MaterializedViewsEncryptionService.ChangeEncryptionStateTarget;
import com.elverel.domain.materializedviews.service.MaterializedViewsEncryptionService.MaterializedViewsAuditingArgs;
import com.elverel.domain.materializedviews.service.MaterializedViewsEncryptionService.WorkbookExtractsEncryptedType;
import com.elverel.domain.materializedviews.util.MaterializedViewJobManager;
import com.elverel.domain.materializedviews.util.MaterializedViewSosDirectory;
import com.elverel.domain.nativeapi.IDataEngineService;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.instrumentation.Instrumentation;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.auditing.HistoricalEventType;
import com.elverel.model.workgroup.service.MaterializedViewSessionService;
import com.elverel.nativeapi.enums.MaterializedViewsDest;
import com.elverel.nativeapi.error.IErrorInfo;
import com.elverel.nativeapi.exceptions.TableauException;
import com.elverel.nativeapi.presmodels.MaterializationResultPresModel;
import com.elverel.nativeapi.presmodels.MaterializedViewDatasourcePresModel;
import com.elverel.nativeapi.presmodels.MaterializedViewTablePresModel;
import com.elverel.sos.RegistryHelper;
import com.elverel.tokenbucket.ITokenBucket;
import com.elverel.tokenbucket.ITokenBucketFactory;
import com.elverel.utils.Pair;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.joda.time.DateTime;
import org.joda.time.Seconds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * Worker for generating materialized views.
 */
@Component
public class MaterializeViewsWorker extends DataengineDependentWorker
{
    /**
     * Bucket type passed to the token bucket factory in bucketFor; combined with a site id it
     * selects the IO bucket that each materialization charges with the workbook's size.
     */
    static final String MATERIALIZEDVIEWS_IO_BUCKET_TYPE = "materialized_view_io";

    /**
     * Config key read as an int in the constructor; getCustomizedViewXMLs uses only customized
     * views accessed within this many days before the current time.
     */
    static final String NUM_DAYS_CUSTOMIZED_VIEWS_FOR_DATA_ACCEELERATION =
        "materializedViews.NumDaysCustomizedViewsForDataAcceleration";

    /**
     * Optional config key; when it is absent, the constructor uses
     * DEFAULT_NUM_OF_CUSTOMIZED_VIEWS_LIMIT_FOR_DATA_ACCEELERATION. It caps how many customized
     * views are fetched for each view.
     */
    static final String NUM_OF_CUSTOMIZED_VIEWS_LIMIT_FOR_DATA_ACCEELERATION =
        "materializedViews.NumOfCustomizedViewsLimitForDataAcceleration";

    static final int DEFAULT_NUM_OF_CUSTOMIZED_VIEWS_LIMIT_FOR_DATA_ACCEELERATION = 10;

    private final Logger m_logger = LoggerFactory.getLogger(MaterializeViewsWorker.class);

    private final IMaterializedViewService m_materializedViewService;

    private final RegistryHelper m_registryHelper;

    private final MaterializedViewSessionService m_materializedViewSessionService;

    private final IWorkbookService m_workbookService;

    private final IAuthorizationService m_authorizationService;

    private final ISiteService m_siteService;

    private final ITokenBucketFactory m_tokenBucketFactory;

    private final IUserService  m_userService;

    private final MaterializedViewsEncryptionService m_materializedViewsEncryptionService;

    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

    private final AdaptiveDataAccelerationService m_adaptiveDataAccelerationService;

    private final ICustomizedViewDataService m_customizedViewDataService;

    /**
     * Day window for customized views, read once at construction, so later config changes are not
     * seen by this instance.
     */
    private final int m_numDaysCustomizedViewsAccessed;

    /**
     * Per-view cap on fetched customized views, also read once at construction.
     */
    private final int m_numOfCustomizedViewsLimit;

    private final IHyperDatabaseService m_hyperDatabaseService;

    /**
     * Arguments of the job being run, set at the start of executeWithDataengine and read again by
     * executeOnCancel and sendNotificationOnFailure when they call finalActions.
     */
    private MaterializedViewJobArguments m_jobsArgs;

    /**
     * Workbook fetched for the current job. The cancel and failure hooks do nothing while this is
     * null.
     */
    private IWorkbook m_workbook;

    @Autowired
    public MaterializeViewsWorker(
        IBackgroundJobService backgroundJobService,
        MaterializedViewSessionService materializedViewSessionService,
        ILocalizedStrings localizedStrings,
        IDataEngineService dataEngineService,
        IAppConfig app,
        IAuthorizationService authorizationService,
        ISiteService siteService,
        IWorkbookService workbookService,
        IInternationalizationService i18nService,
        ITokenBucketFactory tokenBucketFactory,
        IMaterializedViewService materializedViewService,
        RegistryHelper registryHelper,
        IUserService userService,
        MaterializedViewJobManager jobManager,
        MaterializedViewsEncryptionService materializedViewsEncryptionService,
        ISingleSiteQueryHandler singleSiteQueryHandler,
        AdaptiveDataAccelerationService adaptiveDataAccelerationService,
        ICustomizedViewDataService customizedViewDataService,
        IHyperDatabaseService hyperDatabaseService)
    {
        // The config reads below go through the inherited m_app, and m_localizedStrings is an
        // inherited field as well, so both are used only after this call.
        super(backgroundJobService, dataEngineService, app, i18nService);
        m_materializedViewService = materializedViewService;
        m_registryHelper = registryHelper;
        m_materializedViewSessionService = materializedViewSessionService;
        m_workbookService = workbookService;
        m_authorizationService = authorizationService;
        m_siteService = siteService;
        m_tokenBucketFactory = tokenBucketFactory;
        m_localizedStrings = localizedStrings;
        m_userService = userService;
        m_materializedViewsEncryptionService = materializedViewsEncryptionService;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
        m_adaptiveDataAccelerationService = adaptiveDataAccelerationService;
        m_customizedViewDataService = customizedViewDataService;
        m_hyperDatabaseService = hyperDatabaseService;
        // Read with getInt and no fallback, unlike the customized view limit read next.
        m_numDaysCustomizedViewsAccessed = m_app.getInt(NUM_DAYS_CUSTOMIZED_VIEWS_FOR_DATA_ACCEELERATION);
        // Optional lookup: a missing key yields the default of 10.
        m_numOfCustomizedViewsLimit =
            m_app.getProperty(NUM_OF_CUSTOMIZED_VIEWS_LIMIT_FOR_DATA_ACCEELERATION, Integer.class).orElse(
                DEFAULT_NUM_OF_CUSTOMIZED_VIEWS_LIMIT_FOR_DATA_ACCEELERATION);
    }

    /**
     * Groups query file names by data source name and also fills queryFileViewIndexMap with each
     * query file's sheet-index bytes, which QueryViewIndexBuilder later turns into BitSets.
     * Example: queries (ds1,q1), (ds2,q2), (ds1,q3) give {ds1:[q1,q3], ds2:[q2]} and three
     * byte-array entries. A repeated file name is appended to its list again, and its later byte
     * array replaces the earlier one in the map.
     */
    private Map<String, List<String>> getQueriesForDatasource(
            List<IMaterializedQuery> materializedQueries,
            Map<String, byte[]> queryFileViewIndexMap)
    {
        Map<String, List<String>> result = new HashMap<>();
        for (IMaterializedQuery query : materializedQueries)
        {
            if (!result.containsKey(query.getDataSourceName()))
            {
                result.put(query.getDataSourceName(), new ArrayList<>());
            }
            result.get(query.getDataSourceName()).add(query.getQueryFileName());
            queryFileViewIndexMap.put(query.getQueryFileName(), query.querySheetIndicesByteArray());
        }
        return result;
    }

    @Override
    protected void executeWithDataengine(Object... args) throws Exception
    {
        // The first vararg must be the List of raw job arguments; MaterializedViewJobArguments
        // unpacks it, and the result is kept in a field so the cancel and failure hooks can
        // rebuild the same finalActions call.
        List<Object> castedArgs = (List<Object>) args[0];
        m_jobsArgs = new MaterializedViewJobArguments(castedArgs);
        Integer objectId = m_jobsArgs.getObjectId();
        Integer userId = m_jobsArgs.getUserId();
        Date jobTriggerTime = m_jobsArgs.getObjectChangeTimestamp();
        MaterializedViewTriggerEvent eventType = m_jobsArgs.getTriggerEvent();
        Integer siteId = m_jobsArgs.getSiteId();
        Set<Integer> viewIds = m_jobsArgs.getViewIds();
        m_logger.debug("tableau-materialized-views: running job for objectId {}, viewIds {}, on siteId {}",
                objectId, viewIds, siteId);
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        SheetNameViewIdMappings sheetNameViewIdMappings = null;
        // With the prototype on, the job works only on currently enabled sheets. Null viewIds
        // means all enabled sheets; otherwise the requested ids are intersected with them.
        // Example: requested {3,5,8} and enabled {5,8,9} leave {5,8}.
        if (m_materializedViewService.adaptiveDataAccelerationPrototype())
        {
            Set<Integer> enabledViewIds = m_materializedViewService.getEnabledSheets(objectId, siteId);
            if (viewIds == null)
            {
                viewIds = enabledViewIds;
            }
            else
            {
                // retainAll changes the set returned by getViewIds in place; setViewIds below
                // stores the narrowed set back into the arguments.
                viewIds.retainAll(enabledViewIds);
            }
            // An empty set returns before m_workbook is fetched and before the try block, so
            // finalActions does not run and no state is stored for this job.
            if (CollectionUtils.isEmpty(viewIds))
            {
                return;
            }
            m_jobsArgs.setViewIds(viewIds);
            // Maps the enabled view ids to sheet names using the workbook's views. It is needed
            // for validation, the redundancy check, customized view lookup and the builder. It
            // stays null when the prototype is off.
            sheetNameViewIdMappings = new SheetNameViewIdMappings(viewIds,
                m_workbookService.getViewsForWorkbook(serviceProcessUser, objectId));
        }
        // Fetched as the service process user. A null result is allowed here, because
        // shouldAbortDueToInvalidParams turns it into JobAbortedDueToIncorrectParameters.
        m_workbook = m_workbookService.findById(serviceProcessUser, objectId);
        MaterializationState resultState = null;
        try
        {
            // A non-null state means the job is aborted or skipped. Returning from inside the try
            // block still runs the finally block, so finalActions records that state.
            resultState = findSkipResultState(objectId, jobTriggerTime, eventType, siteId,
                sheetNameViewIdMappings, m_workbook);
            if (resultState != null)
            {
                return;
            }
            // Puts the triggering user's name into the logging MDC, so log lines written during
            // materialization carry it.
            putUserInMDC(serviceProcessUser, userId);
            resultState = materializeInternal(userId, jobTriggerTime, eventType, m_workbook,
                sheetNameViewIdMappings);
        }
        catch (Exception ex)
        {
            m_logger.error("tableau-materialized-views: error while executing job for objectId {}, viewIds {} and siteId {}",
                objectId, viewIds, siteId);
            // Replaces any earlier state with JobFailed before rethrowing, so the finally block
            // records a failure.
            resultState = new MaterializationState(JobFailed);
            throw ex;
        }
        finally
        {
            // Runs on success, skip, abort and exception alike, once the workbook lookup has been
            // made.
            finalActions(objectId, jobTriggerTime, eventType, siteId, viewIds, m_workbook, resultState);
        }
    }

    /**
     * Records the outcome of a job. With the prototype on, the state is stored per view id;
     * otherwise it is stored per workbook. It also logs, adds a job note and saves acceleration
     * stats. The cancel and failure hooks pass a null state, which is stored as JobFailed.
     */
    private void finalActions(Integer objectId, Date jobTriggerTime, MaterializedViewTriggerEvent eventType,
        Integer siteId, Set<Integer> viewIds, IWorkbook workbook, MaterializationState resultState)
    {
        if (resultState == null)
        {
            resultState = new MaterializationState(JobFailed);
        }
        // RedundantJobSkipped comes from isJobRedundant or from uploadSosDirsAndPersistEntities
        // declining to persist. In both cases the stored materialization state is left untouched.
        if (resultState.getJobState() != RedundantJobSkipped)
        {
            if (m_materializedViewService.adaptiveDataAccelerationPrototype())
            {
                m_adaptiveDataAccelerationService.storeSheetsMaterializationState(siteId, objectId,
                    viewIds, resultState);
            }
            else
            {
                m_materializedViewService.storeObjectMaterializationState(objectId, siteId,
                    resultState.getJobState());
            }
        }
        // In workbook mode a failed job also clears the stored sheet stats by storing null.
        if (!m_materializedViewService.adaptiveDataAccelerationPrototype() &&
            resultState.getJobState() == JobFailed)
        {
            m_materializedViewService.storeSheetStats(siteId, objectId, null /* sheetStats */);
        }
        // jobTriggerTime and eventType are dereferenced here, so the job arguments must provide
        // both, even on the failure path.
        m_logger.info("tableau-materialized-views: job state: {} for objectId {}, viewIds {}, siteId {} "
            + "and jobTriggerTime {} with event {}",
            resultState.getJobState().name(), objectId, viewIds, siteId, jobTriggerTime.toString(),
            eventType.toString());
        if (workbook != null)
        {
            // Adds a note to the current background job in the form "<workbook luid>: <state
            // name>"; it is skipped when no workbook was found.
            m_backgroundJobService.addNote(m_currentJob.getId(),
                String.format("%s: %s", workbook.getLuid(), resultState.getJobState().name()));
        }
        saveAccelerationJobStatsFor(siteId, viewIds, resultState.getJobState());
    }

    /**
     * Returns the state that ends the job early, or null when the job should run. The checks go in
     * order: invalid parameters, redundancy, then resource constraint. The order matters because
     * the later checks dereference the workbook and the mappings that the first check validates.
     * Example: a null workbook yields JobAbortedDueToIncorrectParameters before isJobRedundant
     * would call getLastPublishedAt on it.
     */
    private MaterializationState findSkipResultState(Integer objectId, Date jobTriggerTime,
        MaterializedViewTriggerEvent eventType, Integer siteId,
        SheetNameViewIdMappings sheetNameViewIdMappings, IWorkbook workbook)
    {
        if (shouldAbortDueToInvalidParams(objectId, siteId, workbook, sheetNameViewIdMappings))
        {
            return new MaterializationState(JobAbortedDueToIncorrectParameters);
        }
        if (isJobRedundant(objectId, jobTriggerTime, eventType, siteId, workbook, sheetNameViewIdMappings))
        {
            return new MaterializationState(RedundantJobSkipped);
        }
        // the mappings only exist for adaptive data acceleration
        if (sheetNameViewIdMappings != null &&
            shouldSkipJobDueToResourceConstraint(siteId, objectId, sheetNameViewIdMappings.getEnabledViewIds()))
        {
            // Even though nothing new is built, the existing materialized views of the enabled ids
            // are invalidated with the job's trigger time before the skip is reported.
            m_adaptiveDataAccelerationService.invalidateMaterializedViews(
                sheetNameViewIdMappings.getEnabledViewIds(), jobTriggerTime);
            return new MaterializationState(JobSkippedDueToResourceConstraint);
        }
        return null;
    }

    /**
     * Delegates to the adaptive service. It is only reached when sheet mappings exist, which
     * happens only with the prototype on.
     */
    private boolean shouldSkipJobDueToResourceConstraint(int siteId, int workbookId, Set<Integer> viewIds)
    {
        return m_adaptiveDataAccelerationService.shouldSkipDueToResourceConstraint(siteId, workbookId, viewIds);
    }

    /**
     * Adds one job and its runtime to the acceleration stats of the view ids. This happens only
     * for JobFailed, MaterializationNotUseful or Materialized, and only when the job has a start
     * time. Skipped, aborted and external-cache outcomes add nothing.
     */
    private void saveAccelerationJobStatsFor(Integer siteId, Set<Integer> viewIds,
        MaterializedViewStateForResource state)
    {
        if (m_currentJob.getStartedAt() != null &&
            (state == JobFailed || state == MaterializationNotUseful || state == Materialized))
        {
            // Elapsed time since the job started, in fractional seconds. Example: a start 12,345
            // ms ago gives 12.345 seconds.
            float jobRuntimeSec =
                ((Instant.now().toEpochMilli() - (m_currentJob.getStartedAt().toInstant().toEpochMilli())) / 1000.0f);
            m_adaptiveDataAccelerationService.saveAccelerationJobStats(siteId, viewIds, 1, jobRuntimeSec);
        }
    }

    /**
     * A job is redundant when the workbook changed after the job was triggered, or when newer
     * materialized views already exist. Publish-like events compare the last publish time; extract
     * events compare the extract update time. Example: triggered at 10:00 and republished at 10:05
     * gives true. An equal time is not "after", so the job goes on.
     */
    private boolean isJobRedundant(Integer objectId, Date jobTriggerTime, MaterializedViewTriggerEvent eventType,
        Integer siteId, IWorkbook workbook, SheetNameViewIdMappings sheetNameViewIdMappings)
    {
        Instant jobTriggerTimeInstant = jobTriggerTime.toInstant();
        if ((WorkbookPublished == eventType || WebAuthoringSave == eventType
                || SiteSubscribed == eventType || Scheduled == eventType || RunNow == eventType) &&
                workbook.getLastPublishedAt().toInstant().isAfter(jobTriggerTimeInstant))
        {
            m_logger.debug("tableau-materialized-views: skipping materialization of queries as " +
                    "workbook {} on site {} was republished at {} after the job was created at {}.",
                    objectId, siteId, workbook.getLastPublishedAt().toString(), jobTriggerTime.toString());
            return true;
        }
        if ((ExtractRefreshed == eventType || ExtractRefreshedWithCalculatedField == eventType) &&
            workbook.getExtractsUpdatedAt().toInstant().isAfter(jobTriggerTimeInstant))
        {
            m_logger.debug("tableau-materialized-views: skipping materialization of queries as " +
                    "workbook {} on site {} had its extract refreshed at {} after the job was " +
                    "created at {}.",
                    objectId, siteId, workbook.getExtractsUpdatedAt().toString(),
                    jobTriggerTime.toString());
            return true;
        }
        // With the prototype on, the mappings are non-null here, because
        // shouldAbortDueToInvalidParams already stopped the job when they were null or had no
        // enabled sheet names.
        boolean containsNewerMaterializedViews = m_materializedViewService.adaptiveDataAccelerationPrototype()
            ? m_adaptiveDataAccelerationService.allSheetsContainsNewerMaterializedViews(
                sheetNameViewIdMappings.getEnabledViewIds(), jobTriggerTime)
            : m_materializedViewService.containsNewerMaterializedViews(workbook.getId(), jobTriggerTime);
        if (containsNewerMaterializedViews)
        {
            m_logger.debug("tableau-materialized-views: skipping materialization of workbook {} on site {} " +
                    "whose job is triggered at {} due to newer materialized views.",
                    objectId, siteId, jobTriggerTime.toString());
            return true;
        }
        return false;
    }

    /**
     * The user is looked up as the authenticated service user. Nothing is put into the MDC when
     * the user service, the user or its system user is absent.
     */
    private void putUserInMDC(IAuthenticatedUser authUser, Integer userId)
    {
        if (m_userService == null)
        {
            return;
        }

        IUser user = CheckedExceptionHandler.wrapUserVisibilityException(
                () -> m_userService.getUserForId(authUser, userId));
        if (user != null)
        {
            ISystemUser currentUser = user.getSystemUser();
            if (currentUser != null)
            {
                MDC.put("userName", currentUser.getName());
            }
        }
    }

    /**
     * Picks the path by event type. Events in getExtractQueriesAndMaterializeEvents run a full
     * extraction. Events accepted by materializeExistingQueries first try the stored queries and
     * fall back to full extraction when none exist. Any other event is logged and returns
     * JobFailed without throwing.
     */
    private MaterializationState materializeInternal(Integer userId, Date jobTriggerTime,
        MaterializedViewTriggerEvent eventType, IWorkbook workbook,
        SheetNameViewIdMappings sheetNameViewIdMappings) throws Exception
    {
        if (extractQueriesAndMaterialize(eventType))
        {
            return materializeViews(userId, workbook, jobTriggerTime, sheetNameViewIdMappings);
        }
        else if (materializeExistingQueries(eventType))
        {
            Pair<Boolean, MaterializationState> resultPair =
                materializeViewsGivenQueries(userId, workbook, jobTriggerTime);
            if (resultPair.first)
            {
                return resultPair.second;
            }
            else
            {
                return materializeViews(userId, workbook, jobTriggerTime, sheetNameViewIdMappings);
            }
        }
        m_logger.error("tableau-materialized-views: unexpected trigger event type for the job");
        return new MaterializationState(JobFailed);
    }

    /**
     * Three rules make the job abort, each logged: the workbook must exist, its site must equal
     * the job's site, and with the prototype on the mappings must hold at least one enabled sheet
     * name.
     */
    private boolean shouldAbortDueToInvalidParams(Integer objectId, Integer siteId, IWorkbook workbook,
            SheetNameViewIdMappings sheetNameViewIdMappings)
    {
        if (workbook == null)
        {
            m_logger.error(
                m_localizedStrings.get("tableau-materialized-views in backgrounder.messages.workbook_not_found",
                    getLanguageCode(), objectId));
            return true;
        }
        if (siteId != workbook.getSiteId())
        {
            m_logger.error(
                m_localizedStrings.get("tableau-materialized-views: site-id in the job does not match the" +
                    " site-id of the fetched workbook", getLanguageCode(), objectId));
            return true;
        }
        if (m_materializedViewService.adaptiveDataAccelerationPrototype() &&
            (sheetNameViewIdMappings == null || CollectionUtils.isEmpty(sheetNameViewIdMappings.getEnabledSheetNames())))
        {
            m_logger.warn("tableau-materialized-views: empty sheetNames while feature flag " +
                "AdaptiveDataAccelerationPrototype is off when running job for workbook id {}, site id {}",
                objectId, siteId);
            return true;
        }
        return false;
    }

    private boolean materializeExistingQueries(MaterializedViewTriggerEvent eventType)
    {
        // There is currently no event type for which we want to use existing queries.
        return false;
    }

    /**
     * Membership test against the set of events that the trigger event enum provides.
     */
    private boolean extractQueriesAndMaterialize(MaterializedViewTriggerEvent eventType)
    {
        return MaterializedViewTriggerEvent.getExtractQueriesAndMaterializeEvents().contains(eventType);
    }

    /**
     * Return the type of job that this worker executes.
     */
    @Override
    public BackgroundJobType getImplementedJobType()
    {
        return BackgroundJobType.MaterializeViews;
    }

    /**
     * Generate materialized queries for the given workbook.
     * @param userId the id of user for whom we are extracting the queries
     * @param workbook the workbook whose views are being materialized
     * @param jobTriggerTime the creation/trigger time of the background job
     * @param sheetNameViewIdMappings mapping between sheet name and view id for given workbook and
     * enabled sheets set
     * @return the state of the result returned after materialization happened
     */
    private MaterializationState materializeViews(Integer userId, IWorkbook workbook, Date jobTriggerTime,
        SheetNameViewIdMappings sheetNameViewIdMappings) throws Exception
    {
        MaterializationState resultState =
            new MaterializationState(MaterializationNotUseful);
        final int workbookId = workbook.getId();
        final int siteId = workbook.getSiteId();
        // Before anything is built, the prototype path marks the enabled sheets JobSubmitted and
        // invalidates their existing views; workbook mode invalidates all views of the workbook. A
        // later failure leaves these changes in place until finalActions stores the final state.
        if (m_materializedViewService.adaptiveDataAccelerationPrototype())
        {
            m_adaptiveDataAccelerationService.storeSheetsMaterializationState(siteId, workbookId,
                sheetNameViewIdMappings.getEnabledViewIds(),
                new MaterializationState(JobSubmitted));
            m_adaptiveDataAccelerationService.invalidateMaterializedViews(
                sheetNameViewIdMappings.getEnabledViewIds(), jobTriggerTime);
        }
        else
        {
            m_materializedViewService.invalidateMaterializedViews(workbookId, jobTriggerTime);
        }
        IAuthenticatedUser systemProcessUser =
            m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        WorkbookExtractsEncryptedType encryptedType = null;
        KeyGenerationResult keyGenerationResult = null;
        // A key is generated only when extract encryption is supported and the workbook has some
        // encrypted extracts; otherwise both the key and its id stay null and the builder receives
        // no key.
        if (m_materializedViewService.supportExtractsEncryption())
        {
            encryptedType =
                m_materializedViewsEncryptionService.getWorkbookExtractsEncryptedType(systemProcessUser, workbook);
            // if workbook extract is encrypted try to get encryption key
            if (encryptedType != WorkbookExtractsEncryptedType.None)
            {
                keyGenerationResult = m_materializedViewsEncryptionService
                    .generateEncryptionKey(siteId);
            }
        }
        // Both directories are created before the try, so a creation failure skips the finally
        // block: nothing is unlocked or audited, and the caller records JobFailed. A directory
        // already created is closed by createQueryAndViewSosDirs.
        Pair<MaterializedViewSosDirectory, MaterializedViewSosDirectory> queryAndViewDirectoryPair =
                createQueryAndViewSosDirs(
                        m_materializedViewService.getSosTypenameForMaterializedQuery(),
                        m_materializedViewService.getSosTypenameForMaterializedView());
        // Starts empty; the builder lambda fills its sheet index and URL maps after the build,
        // before persistence and the job summary read them.
        QueryViewIndexBuilder queryViewIndexBuilder = new QueryViewIndexBuilder();
        // -1 means no SOS id is locked; the finally block unlocks only values above -1. The
        // prototype path never takes this lock.
        int jobSosDirectoryPrePresistenceId = -1;
        String kekId = null;
        try
        {
            if (!m_materializedViewService.adaptiveDataAccelerationPrototype())
            {
                jobSosDirectoryPrePresistenceId =
                    m_materializedViewService.lockSosId(systemProcessUser, workbookId, workbook.getRevision(),
                        queryAndViewDirectoryPair.first.getSosId());
            }

            // These three values are effectively final, so the lambda below can capture them.
            Integer encType = encryptedType == null ? null : encryptedType.getValue();
            IKey kek = keyGenerationResult == null ? null : keyGenerationResult.getKey();
            // getKeyID() returns an Optional, and get() here requires it to be present whenever a
            // key was generated.
            kekId = keyGenerationResult == null ? null : keyGenerationResult.getKeyID().get();

            // The lambda is not run here. doMaterializationAndPersistResults calls it through
            // materializeViews after token throttling. It writes queries to the first directory's
            // working path and views to the second's, then measures both.
            IMaterializedViewBuilder builderFunction = (currentWorkbookFile, allowedDatasourcesByName,
                languageCode, localeCode, secondaryWhitelistString) ->
            {
                // Yields customized view XMLs keyed by sheet name in prototype mode, and null
                // otherwise.
                Map<String, String[]> customizedViewXMLs =
                    getCustomizedViewXMLs(systemProcessUser, workbook.getSiteId(), sheetNameViewIdMappings);
                MaterializationResultPresModel presModel =
                    m_materializedViewSessionService.materializeViewsForWorkbook(workbook, currentWorkbookFile,
                        allowedDatasourcesByName, languageCode, localeCode, userId, secondaryWhitelistString,
                        queryAndViewDirectoryPair.first.getSosWorkingPath(),
                        queryAndViewDirectoryPair.second.getSosWorkingPath(),
                        queryAndViewDirectoryPair.second.getRelativeSuggestedPath(), encType, kek,
                        sheetNameViewIdMappings == null ? null : sheetNameViewIdMappings.getEnabledSheetNames(),
                        m_materializedViewService.adaptiveDataAccelerationPrototype(), customizedViewXMLs);

                long materializedQueriesSizeBytes =
                    bytesInSosFile(queryAndViewDirectoryPair.first.getSosWorkingPath());
                long materializedViewsSizeBytes =
                    bytesInSosFile(queryAndViewDirectoryPair.second.getSosWorkingPath());

                // Reads the workbook's current views after the build, so that
                // buildMaterializedViewList can turn sheet names into index bits and
                // generateJobSummary can add sheet URLs.
                queryViewIndexBuilder.buildSheetIndexAndUrlMap(
                    m_workbookService.getViewsForWorkbook(systemProcessUser, workbookId));

                // The wrapper carries the directory pair, so buildMaterializedViewList can read
                // the query directory's SOS id from it.
                return new MaterializationResultWrapper(false, presModel, materializedQueriesSizeBytes,
                    materializedViewsSizeBytes, queryAndViewDirectoryPair, false, sheetNameViewIdMappings);
            };

            resultState = doMaterializationAndPersistResults(workbook, jobTriggerTime,
                queryAndViewDirectoryPair, systemProcessUser, builderFunction, queryViewIndexBuilder,
                encryptedType, kekId);
        }
        catch (Throwable t)
        {
            // Throwable is caught so that the audit in the finally block records JobFailed; the
            // original error is then rethrown.
            resultState = new MaterializationState(JobFailed);
            throw t;
        }
        finally
        {
            // The directories are closed first, then the SOS id is unlocked. An unlock error is
            // only logged, so the audit below still runs.
            queryAndViewDirectoryPair.first.close();
            queryAndViewDirectoryPair.second.close();
            try
            {
                if (jobSosDirectoryPrePresistenceId > -1)
                {
                    m_materializedViewService.unlockSosId(systemProcessUser, jobSosDirectoryPrePresistenceId);
                }
            }
            catch (Exception e)
            {
                m_logger.warn("tableau-materialized-views: unable to unlock SosId: " +
                    jobSosDirectoryPrePresistenceId  + " for workbook id " + workbookId);
            }
            // One audit event is written on success and on failure, carrying the final state, the
            // key id (null without encryption) and the mapped encryption target.
            m_materializedViewsEncryptionService.auditMaterializedViewsEvents(
                HistoricalEventType.CREATE_MATERIALIZED_VIEWS, getLanguageCode(),
                Collections.singletonList(new MaterializedViewsAuditingArgs(workbook.getId(),
                    kekId, resultState.getJobState(), workbook.getName(),
                    mapEncryptionTypeForAuditing(encryptedType))));
        }
        return resultState;
    }

    private List<String> getSheetNames(Collection<IView> views, Set<Integer> viewIds)
    {
        if (CollectionUtils.isEmpty(viewIds))
        {
            return null;
        }
        Map<Integer, String> viewIdToSheetName = views.stream().collect(
            Collectors.toMap(ISearchServiceItem::getId, IContentItem::getName));
        List<String> sheetNames = new ArrayList<>();
        for (Integer viewId : viewIds)
        {
            String sheetName = viewIdToSheetName.get(viewId);
            if (sheetName == null)
            {
                m_logger.warn("tableau-materialized-views: could not find sheet name for view id {}, " +
                    "ignoring the sheet for materialization", viewId);
                continue;
            }
            sheetNames.add(sheetName);
        }
        return sheetNames;
    }

    /**
     * Maps the extract encryption type to the auditing target. Null and None both map to null, so
     * unencrypted workbooks are audited with no target.
     */
    private ChangeEncryptionStateTarget mapEncryptionTypeForAuditing(WorkbookExtractsEncryptedType encryptedType)
    {
        if (encryptedType == null)
        {
            return null;
        }
        switch (encryptedType)
        {
            case None:
                return null;
            case PublishedExtracts:
                return ChangeEncryptionStateTarget.PublishedExtracts;
            case EmbeddedExtracts:
                return ChangeEncryptionStateTarget.EmbeddedExtracts;
            case All:
                return ChangeEncryptionStateTarget.All;
            default:
                m_logger.error("tableau-materialized-views: converting invalid WorkbookExtractsEncryptedType" +
                    " {} to encryption target", encryptedType);
                return null;
        }
    }

    /**
     * Runs the builder and picks the state. No tables gives MaterializationNotUseful without
     * persisting. A successful persist gives AllMaterializedToExternalCache when that flag was
     * set, otherwise Materialized when any query was materialized, otherwise
     * MaterializationNotUseful. A declined persist gives RedundantJobSkipped. Telemetry is sent
     * for all three outcomes; exceptions from the build propagate.
     */
    private MaterializationState doMaterializationAndPersistResults(IWorkbook workbook, Date jobTriggerTime,
        Pair<MaterializedViewSosDirectory, MaterializedViewSosDirectory> queryAndViewDirectoryPair,
        IAuthenticatedUser systemProcessUser, IMaterializedViewBuilder builderFunction,
        QueryViewIndexBuilder queryViewIndexBuilder, WorkbookExtractsEncryptedType encryptedType,
        String kekId)
        throws Exception
    {
        MaterializedViewStateForResource state = JobFailed;
        MaterializationResultWrapper resultWrapper = materializeViews(workbook, builderFunction,
            systemProcessUser);
        if (hasNoQueries(resultWrapper))
        {
            state = MaterializationNotUseful;
        }
        else if (uploadSosDirsAndPersistEntities(queryAndViewDirectoryPair, workbook, resultWrapper,
            systemProcessUser, jobTriggerTime, queryViewIndexBuilder, encryptedType, kekId))
        {
            // The flags read here are set during uploadSosDirsAndPersistEntities, by
            // allMaterializedToExternalCache and, in workbook mode, by buildMaterializedViewList,
            // so this must follow that call.
            state = resultWrapper.getAllMaterializedToExternalCache() ?
                AllMaterializedToExternalCache :
                resultWrapper.isMaterialized() ? Materialized : MaterializationNotUseful;

            if (!m_materializedViewService.adaptiveDataAccelerationPrototype())
            {
                // Sheet stats are stored only in workbook mode and only when the build returned a
                // non-empty string.
                String sheetStats = resultWrapper.getResultPresModel().sheetStats;
                if (!StringUtils.isEmpty(sheetStats))
                {
                    m_materializedViewService.storeSheetStats(workbook.getSiteId(), workbook.getId(), sheetStats);
                }
            }
        }
        else
        {
            state = RedundantJobSkipped;
        }

        performLoggingAndTelemetry(resultWrapper, workbook, state, queryViewIndexBuilder);
        // The average view size is returned with the state; finalActions passes the whole state on
        // to storeSheetsMaterializationState in prototype mode.
        return new MaterializationState(state, resultWrapper.getAvgMaterializedViewsSizeBytesPerView());
    }

    /**
     * True only when at least one table is materialized and no materialized table has destination
     * MaterializedViewsDest.hyper; tables that are not materialized are ignored. Examples:
     * [materialized external, unmaterialized hyper] gives true; [materialized external,
     * materialized hyper] gives false; nothing materialized gives false.
     */
    private boolean allMaterializedToExternalCache(MaterializationResultWrapper resultWrapper)
    {
        boolean materializedToExternalCache = false;
        for (MaterializedViewTablePresModel tablePresModel : resultWrapper.getResultPresModel().tables)
        {
            if (tablePresModel.isMaterialized)
            {
                if (tablePresModel.materializedViewsDest == MaterializedViewsDest.hyper)
                {
                    return false;
                }
                materializedToExternalCache = true;
            }
        }
        return materializedToExternalCache;
    }

    /**
     * A null wrapper, a null pres model, null tables or an empty table array all count as having
     * no queries.
     */
    private boolean hasNoQueries(MaterializationResultWrapper resultWrapper)
    {
        return resultWrapper == null || resultWrapper.getResultPresModel() == null ||
            resultWrapper.getResultPresModel().tables == null ||
            resultWrapper.getResultPresModel().tables.length == 0;
    }

    /**
     * FileUtils.sizeOf gives a file's length, or a directory's total size across its contents. Any
     * error, including a missing path, is logged and gives 0, so a reported size of 0 can also
     * mean the size could not be read.
     */
    private long bytesInSosFile(String filePath)
    {

        long fileSize = 0;
        try
        {
            fileSize = FileUtils.sizeOf(Paths.get(filePath).toFile());
        }
        catch (Throwable e)
        {
            m_logger.error("tableau-materialized-views: unable to get the size of {} with Exception: {}",
                filePath, e.getMessage());
        }
        return fileSize;
    }

    /**
     * Failure-path overload, called from the catch block of the throttled materializeViews. It
     * logs a timing line with the exception message, or an empty string, as the summary, then
     * reports telemetry with the error code.
     */
    private void performLoggingAndTelemetry(
        MaterializedViewStateForResource jobStatus,
        IWorkbook workbook,
        Exception ex)
    {
        if (ex == null)
        {
            m_logger.warn("tableau-materialized-views: null exception passed to logging and telemetry method " +
                    "for objectId: {}", workbook.getId());
            return;
        }
        logMaterializedViewsTimingInformation(getMaterializedViewEntityInformationToLog(workbook),
            ex.getMessage() == null ? "" : ex.getMessage(),
            jobStatus);
        reportMaterializeViewResultToTelemetry(jobStatus, workbook, ex);
    }

    /**
     * Reports a failure summary with zero sizes and zero materialized queries. When the job has no
     * completion time yet, the current time stands in for it.
     */
    private void reportMaterializeViewResultToTelemetry(
        MaterializedViewStateForResource jobStatus,
        IWorkbook workbook,
        Exception ex)
    {
        ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(),
            workbook.getSiteId());

        Long errorCode = findErrorCode(ex);
        Date startedAt = m_currentJob.getStartedAt();
        Date completedAt = m_currentJob.getCompletedAt();

        if (completedAt == null)
        {
            completedAt = new Date();
        }
        if (startedAt != null && completedAt != null)
        {
            long executionTime = completedAt.getTime() - startedAt.getTime();
            m_materializedViewService.reportMaterializationSummary(
                jobStatus,
                site.getLuid(),
                workbook.getLuid(),
                errorCode,
                executionTime,
                0,      // materializedViewsSizeBytes
                0,      // materializedQueriesSizeBytes
                0);     // numOfMaterializedQueries
        }
    }

    /**
     * Returns the numeric code from the exception's error info when there is one. Any other
     * exception type, a missing error info or an absent code gives null.
     */
    private Long findErrorCode(Exception ex)
    {
        if (!(ex instanceof TableauException))
        {
            return null;
        }
        IErrorInfo errorInfo = ((TableauException) ex).getErrorInfo();
        if (errorInfo == null)
        {
            return null;
        }
        if (errorInfo.getErrorCode().isPresent())
        {
            return errorInfo.getErrorCode().get().getCode();
        }
        return null;
    }

    /**
     * Success-path overload: it reports sizes and query counts to telemetry, then logs a timing
     * line whose summary comes from generateJobSummary. A null wrapper is only warned about.
     */
    private void performLoggingAndTelemetry(MaterializationResultWrapper resultWrapper,
        IWorkbook workbook, MaterializedViewStateForResource materializationResultState,
        QueryViewIndexBuilder queryViewIndexBuilder)
    {
        if (resultWrapper == null)
        {
            m_logger.warn("tableau-materialized-views: null result wrapper passed to logging and telemetry method "
                + "for objectId: {}", workbook.getId());
            return;
        }
        long materializedQueriesSizeBytes = resultWrapper.getMaterializedQueriesSizeBytes();
        long materializedViewsSizeBytes = resultWrapper.getMaterializedViewsSizeBytes();
        MaterializationResultPresModel resultPresModel = resultWrapper.getResultPresModel();
        reportMaterializeViewResultToTelemetry(materializationResultState, workbook,
            materializedQueriesSizeBytes, materializedViewsSizeBytes,
            resultPresModel);
        logMaterializedViewsTimingInformation(getMaterializedViewEntityInformationToLog(workbook),
            generateJobSummary(resultPresModel, materializedQueriesSizeBytes,
                materializedViewsSizeBytes, queryViewIndexBuilder.getSheetNameUrlMap()),
            materializationResultState);
    }

    /**
     * A null or blank path leaves that side of the pair null; materializeViewsGivenQueries passes
     * null for the query side and uses only the view directory. When the view directory fails, the
     * query directory already created is closed before the error is rethrown, so callers get
     * either both directories or an exception.
     */
    private Pair<MaterializedViewSosDirectory, MaterializedViewSosDirectory>
        createQueryAndViewSosDirs(String queryDirPath, String viewDirPath) throws IOException
    {
        MaterializedViewSosDirectory queryDirectory = null;
        MaterializedViewSosDirectory viewDirectory = null;

        m_app.getString("dataengine.database_dir");

        if (queryDirPath != null && !queryDirPath.trim().isEmpty())
        {
            queryDirectory = createSosDirectory(m_registryHelper, queryDirPath, m_app);
        }
        if (viewDirPath != null && !viewDirPath.trim().isEmpty())
        {
            try
            {
                viewDirectory = createSosDirectory(m_registryHelper, viewDirPath, m_app);
            }
            catch (IOException | RuntimeException e)
            {
                if (queryDirectory != null)
                {
                    queryDirectory.close();
                }
                throw e;
            }
        }
        return new Pair<>(queryDirectory, viewDirectory);
    }

    /**
     * Creates the directory on construction plus create(); closing it is the caller's job, which
     * the callers do in their finally blocks.
     */
    private MaterializedViewSosDirectory createSosDirectory(RegistryHelper registryHelper,
                                                            String queryDirPath, IAppConfig appConfig)
            throws IOException
    {
        MaterializedViewSosDirectory mvSosDirectory =
                new MaterializedViewSosDirectory(registryHelper, queryDirPath, appConfig);
        mvSosDirectory.create();
        return mvSosDirectory;
    }

    /**
     *  Try fetching materialized queries from the repository and use them to materialized views.
     *  @returns the first value is a boolean indicating whether queries were found, the second is non-null if the
     *  queries were found and a materialization attempted.
     */
    private Pair<Boolean, MaterializationState> materializeViewsGivenQueries(Integer userId,
            IWorkbook workbook, Date jobTriggerTime) throws Exception
    {
        IAuthenticatedUser systemProcessUser =
            m_authorizationService.getAuthenticatedServiceProcessUser(workbook.getSiteId());
        // Stays -1 until the stored query directory is locked, so an early return or an error
        // before the lock skips the unlock.
        int jobSosDirectoryPrePersistenceId = -1;
        Pair<MaterializedViewSosDirectory, MaterializedViewSosDirectory> queryAndViewDirectoryPair =
                createQueryAndViewSosDirs(null, m_materializedViewService.getSosTypenameForMaterializedView());
        Pair<Boolean, MaterializationState> result = new Pair<>(false, null);
        try
        {
            List<IMaterializedQuery> materializedQueries =
                    m_materializedViewService.getMaterializedQueries(systemProcessUser,
                            workbook.getId(), workbook.getRevision());
            // Invalidation happens before the empty check, so existing views are invalidated with
            // the trigger time even when no stored queries are found.
            m_materializedViewService.invalidateMaterializedViews(workbook.getId(), jobTriggerTime);

            if (materializedQueries.isEmpty())
            {
                // Returns (false, null) from inside the try block; the finally block still closes
                // the view directory.
                return result;
            }
            // Marks that queries were found; the state stays null until the materialization below
            // completes.
            result = new Pair<>(true, result.second);
            // All the materialized queries for a given workbook are stored in the same directory on SOS.
            String queryDirectoryPath = materializedQueries.get(0).getMaterializedQueryDirectoryPath();
            String queryDirectorySosId = materializedQueries.get(0).getMaterializedQueryDirectorySosId();
            Map<String, byte[]> queryFileSheetIndexMap = new HashMap<>();
            // group the query file names by data source name
            Map<String, List<String>> queriesForDataSources = getQueriesForDatasource(
                    materializedQueries, queryFileSheetIndexMap);
            // Built with the stored sheet-index bytes, so query bitsets come from the repository
            // rather than from current sheet names.
            QueryViewIndexBuilder queryViewIndexBuilder = new QueryViewIndexBuilder(queryFileSheetIndexMap);

            // Locks the SOS id of the existing query directory, because the views are built from
            // queries stored there.
            jobSosDirectoryPrePersistenceId = m_materializedViewService.lockSosId(systemProcessUser,
                    workbook.getId(), workbook.getRevision(), queryDirectorySosId);
            // Reads the stored query directory and writes only to the new view directory; no
            // customized views or sheet mappings are passed.
            IMaterializedViewBuilder builderFunction = (currentWorkbookFile, allowedDatasourcesByName,
                languageCode, localeCode, secondaryWhitelistString) ->
            {
                MaterializationResultPresModel presModel =
                    m_materializedViewSessionService.materializeViewsGivenQueries(workbook, currentWorkbookFile,
                        allowedDatasourcesByName, languageCode, localeCode, userId, secondaryWhitelistString,
                        queryDirectoryPath, queryAndViewDirectoryPair.second.getSosWorkingPath(),
                        queryAndViewDirectoryPair.second.getRelativeSuggestedPath(), queriesForDataSources);

                long materializedQueriesSizeBytes = bytesInSosFile(queryDirectoryPath);
                long materializedViewsSizeBytes =
                    bytesInSosFile(queryAndViewDirectoryPair.second.getSosWorkingPath());

                return new MaterializationResultWrapper(false, presModel, materializedQueriesSizeBytes,
                    materializedViewsSizeBytes, queryAndViewDirectoryPair, false, null);
            };

            // Stored-query runs are persisted as unencrypted with no key id. An exception here
            // propagates instead of returning (true, null).
            result = new Pair<>(result.first, doMaterializationAndPersistResults(workbook, jobTriggerTime,
                queryAndViewDirectoryPair, systemProcessUser, builderFunction,
                queryViewIndexBuilder, WorkbookExtractsEncryptedType.None, null));
        }
        finally
        {
            queryAndViewDirectoryPair.second.close();
            try
            {
                if (jobSosDirectoryPrePersistenceId > -1)
                {
                    m_materializedViewService.unlockSosId(systemProcessUser, jobSosDirectoryPrePersistenceId);
                }
            }
            catch (Exception e)
            {
                m_logger.warn("tableau-materialized-views: unable to unlock SosId: " +
                        jobSosDirectoryPrePersistenceId  + " for workbook id " + workbook.getId());
            }
        }
        return result;
    }

    /*
    *  Upload the sos directories to sos and persist the list of MaterializedViewParams.
    * @returns true if persisted successfully, false otherwise.
    */
    private boolean uploadSosDirsAndPersistEntities(
        Pair<MaterializedViewSosDirectory, MaterializedViewSosDirectory> queryAndViewDirectoryPair,
        IWorkbook workbook,
        MaterializationResultWrapper resultWrapper,
        IAuthenticatedUser systemProcessUser,
        Date jobTriggerTime,
        QueryViewIndexBuilder queryViewIndexBuilder,
        WorkbookExtractsEncryptedType encryptedType,
        String kekId)
    {
        // Persistence needs the view directory and a user; the Guava checks throw
        // NullPointerException otherwise.
        Preconditions.checkNotNull(queryAndViewDirectoryPair.second);
        Preconditions.checkNotNull(systemProcessUser);
        // Re-reads the workbook, so a revision change or a deactivation that happened during the
        // build stops persistence; the caller then reports RedundantJobSkipped.
        if (workbookRepublishedOrDeleted(systemProcessUser, workbook.getId(), workbook.getRevision()))
        {
            return false;
        }
        // In workbook mode the results are not persisted when the stored state is Enabled, which
        // the log reports as not being JobSubmitted.
        if (!m_materializedViewService.adaptiveDataAccelerationPrototype() &&
            m_materializedViewService.getMaterializedViewState(
                workbook.getSiteId(), workbook.getId()) == Enabled)
        {
            m_logger.debug("tableau-materialized-views: skipping persistence because the state of the workbook " +
                "is not {} ", JobSubmitted);
            return false;
        }
        Map<String, ImmutablePair<String, Integer>> fileNameToHyperNameIdPair = Maps.newHashMap();
        // When every materialized table went to an external cache, nothing is uploaded and the
        // hyper name map stays empty; the flag set here later selects
        // AllMaterializedToExternalCache.
        if (allMaterializedToExternalCache(resultWrapper))
        {
            resultWrapper.setAllMaterializedToExternalCache(true);
        }
        else
        {
            fileNameToHyperNameIdPair = uploadSosDirs(queryAndViewDirectoryPair, workbook.getSiteId());
        }
        // Prototype mode persists through the adaptive service using the published database map;
        // workbook mode builds parameter rows and does not read that map.
        if (m_materializedViewService.adaptiveDataAccelerationPrototype())
        {
            return m_adaptiveDataAccelerationService.persistMaterializationResults(systemProcessUser,
                workbook.getId(), resultWrapper, jobTriggerTime, encryptedType, kekId,
                fileNameToHyperNameIdPair);
        }
        List<MaterializedViewParams> paramsList =
            buildMaterializedViewList(workbook.getId(), workbook.getRevision(),
                queryAndViewDirectoryPair.second.getSosId(), resultWrapper, jobTriggerTime,
                queryViewIndexBuilder, encryptedType, kekId);
        return m_materializedViewService.persistMaterializedViews(systemProcessUser, paramsList);
    }

    /**
     * Workbook mode uploads both directories that exist and returns null. Prototype mode publishes
     * every file found recursively under the view working path as a MATERIALIZED_VIEW database and
     * maps each file name to the database's name and id; the query directory is not uploaded.
     * Files with the same name in different subdirectories share one key, so the later one wins.
     */
    private  Map<String, ImmutablePair<String, Integer>> uploadSosDirs(Pair<MaterializedViewSosDirectory,
        MaterializedViewSosDirectory> queryAndViewDirectoryPair, int siteId)
    {
        if (!m_materializedViewService.adaptiveDataAccelerationPrototype())
        {
            if (queryAndViewDirectoryPair.first != null)
            {
                queryAndViewDirectoryPair.first.upload();
            }
            if (queryAndViewDirectoryPair.second != null)
            {
                queryAndViewDirectoryPair.second.upload();
            }
            return null;
        }
        Map<String, ImmutablePair<String, Integer>> fileNameToHyperNameIdPair = Maps.newHashMap();
        Path workingPath = Paths.get(queryAndViewDirectoryPair.second.getSosWorkingPath());
        Collection<File> fileList = FileUtils.listFiles(workingPath.toFile(), null, true);
        for (File file : fileList)
        {
            IHyperDatabase hyperDatabase = m_hyperDatabaseService.publishDatabase(siteId, file.toPath(),
                HyperDatabaseKind.MATERIALIZED_VIEW);
            fileNameToHyperNameIdPair.put(file.getName(), ImmutablePair.of(hyperDatabase.getName(), hyperDatabase.getId()));
        }
        return fileNameToHyperNameIdPair;
    }

    /**
     * Looks the workbook up again with the system user and cancels when it is inactive or its
     * trimmed revision differs from the revision captured before the build. Only the current
     * revision is trimmed; the captured one is compared as is.
     */
    private boolean workbookRepublishedOrDeleted(IAuthenticatedUser user, int objectId,
        String revisionInTask)
    {
        IWorkbook workbook = m_workbookService.getWorkbookWithSystemUser(user, objectId);
        if (!workbook.isActive())
        {
            m_logger.debug("tableau-materialized-views: skipping persistence because the workbook is inactive");
            return true;
        }

        String workbookRevision = workbook.getRevision().trim();
        boolean shouldCancel = !revisionInTask.equals(workbookRevision);
        if (shouldCancel)
        {
            m_logger.debug("tableau-materialized-views: skipping persistence due to workbook version mismatch. " +
                "Current workbook version {} is different than the version {}",
                workbookRevision, revisionInTask);
        }
        return shouldCancel;
    }

    /**
     * Throttles, then runs the builder. The token check only logs, and the workbook size is then
     * consumed unconditionally, so a site without tokens still proceeds. The builder gets a null
     * workbook file, an empty datasource list and an empty whitelist string. Exceptions are
     * reported as JobFailed telemetry and rethrown.
     */
    @Instrumented("service.materializedViewService.materializeViews")
    private MaterializationResultWrapper materializeViews(IWorkbook workbook,
        IMaterializedViewBuilder builder, IAuthenticatedUser systemProcessUser) throws Exception
    {
        try
        {
            checkTokensAvailable(workbook);
            consumeTokens(workbook);

            List<String> allowedDatasourcesByName = new ArrayList<>();
            String secondaryWhitelistString = "";

            return builder.materialize(null /* currentWorkbookFile */, allowedDatasourcesByName,
                getLanguageCode(), getLocaleCode(), secondaryWhitelistString);
        }
        catch (Exception e)
        {
            performLoggingAndTelemetry(JobFailed, workbook, e);
            throw e;
        }
    }

    /**
     * Sends a count, the sizes, queries per sheet, queue time and execution time, then a summary
     * with no error code. A RuntimeException is logged rather than thrown, so telemetry problems
     * never change the job's outcome.
     */
    private void reportMaterializeViewResultToTelemetry(
        MaterializedViewStateForResource materializationResultState,
        IWorkbook workbook,
        long materializedQueriesSizeBytes,
        long materializedViewsSizeBytes,
        MaterializationResultPresModel result)
    {
        try
        {
            Instrumentation.meter("MaterializeViews.Count");
            Instrumentation.sample("MaterializeViews.QueriesSizeBytesPerWorkbook", materializedQueriesSizeBytes);
            Instrumentation.sample("MaterializeViews.ViewsSizeBytesPerWorkbook", materializedViewsSizeBytes);

            int numOfMaterializedQueries = 0;
            if (result != null && result.tables != null)
            {
                Map<String, Integer> mvQueriesPerSheet = new HashMap<String, Integer>();
                // Tables without sheet names are skipped entirely, including from the materialized
                // count. Example: A (materialized, [s1,s2]), B (not materialized, [s1]) and C
                // (materialized, null) give one materialized query, s1=2 and s2=1.
                for (MaterializedViewTablePresModel table : result.tables)
                {
                    if (table.sheetNames == null)
                    {
                        continue;
                    }
                    if (table.isMaterialized)
                    {
                        numOfMaterializedQueries++;
                    }
                    for (String sheet : table.sheetNames)
                    {
                        // increment the count till we know how many viz queries are in each sheet
                        mvQueriesPerSheet.put(sheet, mvQueriesPerSheet.getOrDefault(sheet, 0) + 1);
                    }

                }
                for (Map.Entry<String, Integer> mvQueriesInSheet : mvQueriesPerSheet.entrySet())
                {
                    m_logger.debug("tableau-materialized-views: {} queries materialized in sheet {}",
                        mvQueriesInSheet.getValue(), mvQueriesInSheet.getKey());
                    Instrumentation.sample("MaterializeViews.NumOfMaterializedQueriesPerSheet",
                        mvQueriesInSheet.getValue());
                }
            }

            Date createdAt = m_currentJob.getCreatedAt();
            Date startedAt = m_currentJob.getStartedAt();
            if (createdAt != null && startedAt != null)
            {
                // Queue time is the gap between job creation and start in milliseconds.
                long inQueueTime = startedAt.getTime() - createdAt.getTime();
                Instrumentation.sample("MaterializeViews.JobQueueTimePerWorkbook", inQueueTime);
            }

            Date completedAt = m_currentJob.getCompletedAt();
            // The job normally has no completion time while it is still running, so the current
            // time is used to measure execution time.
            if (completedAt == null)
            {
                completedAt = new Date();
            }

            if (startedAt != null && completedAt != null)
            {
                long executionTime = completedAt.getTime() - startedAt.getTime();
                Instrumentation.sample("MaterializeViews.JobExecutionTimePerWorkbook", executionTime);

                ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(),
                    workbook.getSiteId());
                m_materializedViewService.reportMaterializationSummary(
                    materializationResultState,
                    site.getLuid(),
                    workbook.getLuid(),
                    null,       // null errorCode stored here means no error for the operation
                    executionTime,
                    materializedViewsSizeBytes,
                    materializedQueriesSizeBytes,
                    numOfMaterializedQueries);
            }
        }
        catch (RuntimeException rex)
        {
            m_logger.error("tableau-materialized-views: unable to report telemetry data, Exception: {}",
                rex.getMessage());
        }
    }

    /**
     * Builds the job note. Example: two useful tables with sizes 100 and 200 give "totalQueries=2;
     * sizes: materializedQueries=100 materializedViews=200; queryTimesAndSheets:
     * q1_h1_1.5_t_d_[u1] q2_h2_0.8_t_d_[u2]". A null result gives a fixed failure text.
     */
    private String generateJobSummary(
        MaterializationResultPresModel result,
        long materializedQueriesSizeBytes,
        long materializedViewsSizeBytes,
        Map<String,String> sheetNameRepoUrlMap)
    {
        String jobNoteSummary;
        if (result == null)
        {
            jobNoteSummary = "Build materialize View from VqlSessionService is not successful";
        }
        else
        {
            StringBuilder msgBuilder = new StringBuilder();
            MaterializedViewTablePresModel[] tables = result.tables;
            msgBuilder.append(String.format("totalQueries=%d;", tables == null ? 0 : tables.length));

            String sizeSummary =
                String.format(" sizes: materializedQueries=%d materializedViews=%d; ",
                    materializedQueriesSizeBytes, materializedViewsSizeBytes);

            msgBuilder.append(sizeSummary);

            if (tables != null && tables.length > 0)
            {
                msgBuilder.append("queryTimesAndSheets: ");
                // Every useful entry except the last is followed by a space. When the last table
                // has no query time, the text ends with the space of the entry before it.
                for (int i = 0; i < tables.length - 1; i++)
                {
                    if (appendTableInfoIfUseful(tables[i], msgBuilder, sheetNameRepoUrlMap))
                    {
                        msgBuilder.append(" ");
                    }
                }
                appendTableInfoIfUseful(tables[tables.length - 1], msgBuilder, sheetNameRepoUrlMap);
            }
            jobNoteSummary = msgBuilder.toString();
        }
        return jobNoteSummary;
    }

    /**
     * Tables with a query time of zero or less are left out. The rest are written as
     * name_hash_time_type_dest_[urls], and true tells the caller to add a separator.
     */
    private boolean appendTableInfoIfUseful(MaterializedViewTablePresModel table, StringBuilder msgBuilder,
                                            Map<String,String> sheetNameRepoUrlMap)
    {
        if (table.queryTimeSeconds <= 0)
        {
            // useful entries has valid time
            return false;
        }
        msgBuilder.append(table.queryFileName);
        msgBuilder.append("_");
        msgBuilder.append(table.logicalQueryHash);
        msgBuilder.append("_");
        msgBuilder.append(table.queryTimeSeconds);
        msgBuilder.append("_");
        msgBuilder.append(table.queryDatasourceType);
        msgBuilder.append("_");
        msgBuilder.append(table.materializedViewsDest);
        msgBuilder.append("_");
        buildSheetRepoUrlString(msgBuilder, table.sheetNames, sheetNameRepoUrlMap);
        return true; // caller adds a separator
    }

    /**
     * Returns the text after the last slash. Example: "a/b/c" gives "c". Text with no slash, or
     * ending in a slash, is returned whole with a warning; null or blank gives null.
     */
    private String extractLastUriEntryFromString(String uriString)
    {
        if (uriString == null || uriString.trim().isEmpty())
        {
            return null;
        }
        String controlCharacter = "/";
        int lastIndex = uriString.lastIndexOf(controlCharacter.charAt(0));
        if (lastIndex == -1 || lastIndex == uriString.length() - 1)
        {
            m_logger.warn("tableau-materialized-views: no last segment exists based on the path separator of" +
                " url segment. url: {}", uriString);
            return uriString;
        }
        return uriString.substring(lastIndex + 1);
    }

    /**
     * Writes the last URL segment of each sheet between brackets, separated by commas. Sheets with
     * no URL, or an empty one, are skipped. Example: sheets [s1,s2] where only s1 maps to
     * "x/views/abc" give "[abc]".
     */
    private void buildSheetRepoUrlString(StringBuilder msgBuilder, String[] sheetNameArray,
                                         Map<String,String> sheetNameRepoUrlMap)
    {
        msgBuilder.append('[');
        if (sheetNameArray == null || sheetNameArray.length == 0)
        {
            msgBuilder.append(']');
            return;
        }
        boolean appendComma = false;
        for (int i = 0; i < sheetNameArray.length; i++)
        {
            String sheetUrl = extractLastUriEntryFromString(sheetNameRepoUrlMap.get(sheetNameArray[i]));
            if (sheetUrl == null || sheetUrl.isEmpty())
            {
                continue;
            }
            if (appendComma)
            {
                msgBuilder.append(",");
            }
            msgBuilder.append(sheetUrl);
            appendComma = true;
        }
        msgBuilder.append(']');
    }

    /**
     * Builds one persistence row per table for workbook mode and records in the wrapper whether
     * any query was materialized. Returns null when there are no tables. Hyper tables with no
     * sheet bits are dropped. Materialized hyper tables get full rows with connection attributes;
     * every other table gets a short row that refers only to the query directory.
     */
    private List<MaterializedViewParams>
        buildMaterializedViewList(Integer objectId, String objectRevision,
                                  String materializedViewDirectorySosId,
                                  MaterializationResultWrapper resultWrapper,
                                  Date jobTriggerTime,
                                  QueryViewIndexBuilder queryViewIndexBuilder,
                                  WorkbookExtractsEncryptedType encryptedType, String kekId)
    {
        // Needs the first directory of the pair; workbook mode creates it from the query SOS
        // typename.
        String materializedQueryDirectorySosId = resultWrapper.getQueryAndViewDirectoryPair().first.getSosId();

        MaterializationResultPresModel presModel = resultWrapper.getResultPresModel();
        if (presModel == null || presModel.tables == null)
        {
            return null;
        }

        Map<String, MaterializedViewDatasourcePresModel> datasourcePresModelMap =
                new HashMap<String, MaterializedViewDatasourcePresModel>();
        if (presModel.datasources != null)
        {
            for (MaterializedViewDatasourcePresModel datasourcePresModel : presModel.datasources)
            {
                // Keyed by data source name, so a later entry with the same name replaces an
                // earlier one.
                datasourcePresModelMap.put(datasourcePresModel.datasourceName, datasourcePresModel);
            }
        }

        List<MaterializedViewParams> viewParams = new ArrayList<MaterializedViewParams>();
        // Materialized checks are done at query level; if any query of the workbook is materialized,
        // the workbook is marked as materialized.
        boolean isAnyQueryMaterialized = false;
        for (MaterializedViewTablePresModel tablePresModel : presModel.tables)
        {
            if (tablePresModel == null)
            {
                m_logger.error("tableau-materialized-views: tablePresModel is null in buildMaterializedViewList" +
                    " for object id {}", objectId);
                continue;
            }
            BitSet querySheetBitSet =
                queryViewIndexBuilder.getQuerySheetBitSet(objectId, tablePresModel.queryFileName,
                    tablePresModel.sheetNames);
            if (tablePresModel.materializedViewsDest == MaterializedViewsDest.hyper &&
                    (querySheetBitSet == null || querySheetBitSet.isEmpty()))
            {
                // hyper tables not used by any sheet are not persisted
                continue;
            }
            if (tablePresModel.isMaterialized &&
                    tablePresModel.materializedViewsDest == MaterializedViewsDest.hyper)
            {
                isAnyQueryMaterialized = true;
                // find the sourceDatasource name:
                MaterializedViewDatasourcePresModel datasourcePresModel =
                        datasourcePresModelMap.get(tablePresModel.datasourceName);
                viewParams.add(new MaterializedViewParams(objectId, objectRevision,
                        tablePresModel.tableName,
                        materializedQueryDirectorySosId, materializedViewDirectorySosId,
                        tablePresModel.isMaterialized, tablePresModel.relationXml,
                        tablePresModel.queryFileName, tablePresModel.sourceDatasourceName,
                        tablePresModel.queryResultSizeLowerBoundInBytes,
                        tablePresModel.queryResultSizeUpperBoundInBytes,
                        tablePresModel.queryTimeSeconds,
                        datasourcePresModel.materializedConnectionAttributes,
                        datasourcePresModel.sourceConnectionAttributes, jobTriggerTime,
                        querySheetBitSet, tablePresModel.logicalQueryHash,
                        AdaptiveDataAccelerationService.shouldSaveKekId(
                            datasourcePresModel.sourceConnectionAttributes, encryptedType)? kekId : null));
            }
            else
            {
                viewParams.add(new MaterializedViewParams(objectId, objectRevision,
                        materializedQueryDirectorySosId, tablePresModel.queryFileName,
                        tablePresModel.sourceDatasourceName,
                        jobTriggerTime, querySheetBitSet, tablePresModel.logicalQueryHash, kekId));
                if (tablePresModel.isMaterialized)
                {
                    isAnyQueryMaterialized = true;
                }
            }
        }
        // doMaterializationAndPersistResults reads this flag to choose between Materialized and
        // MaterializationNotUseful.
        resultWrapper.setMaterialized(isAnyQueryMaterialized);
        return viewParams;
    }

    /**
     * @param workbook workbook node of the graph.
     */
    private String getMaterializedViewEntityInformationToLog(IWorkbook workbook)
    {
        ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(),
            workbook.getSiteId());
        String siteUrlNamespace = site.getUrlNamespace();
        if (siteUrlNamespace == null || siteUrlNamespace.trim().isEmpty())
        {
            return String.format("siteName=%s objectName=%s objectRepoUrl=%s objectId=%d", site.getName(),
                     workbook.getName(), workbook.getRepositoryUrl(), workbook.getId());
        }
        return String.format("siteName=%s siteUrlNamespace=%s objectName=%s objectRepoUrl=%s objectId=%d",
                site.getName(), siteUrlNamespace, workbook.getName(),
                workbook.getRepositoryUrl(), workbook.getId());
    }

    /**
     * @param entityInformation description of the current entity
     * @param summary the job summary to log
     * @param jobResult the state of job result
     */
    private void logMaterializedViewsTimingInformation(String entityInformation, String summary,
                MaterializedViewStateForResource jobResult)
    {
        DateTime createdDateTime = new DateTime(m_currentJob.getCreatedAt());
        DateTime startedDateTime = new DateTime(m_currentJob.getStartedAt());
        DateTime endDateTime = new DateTime(m_currentJob.getCompletedAt());
        Seconds totalTime = Seconds.secondsBetween(createdDateTime, endDateTime);
        Seconds runTime = Seconds.secondsBetween(startedDateTime, endDateTime);
        String prettyPrintSummary = "null";
        if (summary != null)
        {
            // Keeps only the first line of the summary and turns double quotes into single quotes,
            // so the text fits inside jobNotes="...". Example: "a \"b\"\nc" becomes "a 'b'".
            prettyPrintSummary = summary.split("\\r?\\n", 2) [0].replaceAll("\"", "\'");
        }

        String toLog = String.format(
            "jobId=%d %s totalTime=%d runTime=%d "
                + "queuedTime=\"%s\" "
                + "startTime=\"%s\" "
                + "priority=%s "
                + "serialId=%s "
                + "jobNotes=\"%s\"",
            m_currentJob.getId(),
            entityInformation,
            totalTime.getSeconds(),
            runTime.getSeconds(),
            createdDateTime.toString(),
            startedDateTime.toString(),
            m_currentJob.getPriority(),
            m_currentJob.getSerialCollectionId() == null ? "null"
                    : m_currentJob.getSerialCollectionId(),
            prettyPrintSummary);

        m_logger.info("tableau-materialized-views: status={} {}", jobResult.toString(), toLog);
    }

    /**
     * Charges the site's IO bucket with the content item's size whether or not enough tokens
     * remain.
     */
    protected void consumeTokens(IContentItemWithSize contentItem)
    {
        ISite site = m_siteService.getSite(
            m_authorizationService.getAuthenticatedServiceProcessUser(),
            contentItem.getSiteId());
        m_logger.info("tableau-materialized-views: throttling: consuming " + contentItem.getSize() +
            " IO tokens for site " + site.getName());
        bucketFor(contentItem).consumeTokensUnconditionally(contentItem.getSize());
    }

    /**
     * Only logs the available tokens and warns at zero or below; it never blocks or throws for
     * lack of tokens.
     */
    protected void checkTokensAvailable(IContentItemWithSize contentItem)
    {
        ISite site = m_siteService.getSite(
            m_authorizationService.getAuthenticatedServiceProcessUser(),
            contentItem.getSiteId());

        long availableTokens = bucketFor(contentItem).getAvailableTokens();
        m_logger.info("tableau-materialized-views: throttling: " + availableTokens +
            " IO tokens available for site " + site.getName());

        if (availableTokens <= 0)
        {
            m_logger.warn("tableau-materialized-views: Throttling: no IO tokens available for " +
                (site == null ? "null" : site.getName()));
        }
    }

    /**
     * In prototype mode, fetches for each enabled view up to the configured limit of customized
     * views accessed within the day window, and removes duplicate texts with a set. The result is
     * keyed by sheet name. Example: a 7-day window and a limit of 10 give at most 10 texts per
     * sheet. Views with no customized views or no sheet name are left out, so the map can be
     * empty.
     */
    private Map<String, String[]> getCustomizedViewXMLs(IAuthenticatedUser user, int siteId,
        SheetNameViewIdMappings sheetNameViewIdMappings)
    {
        if (!m_materializedViewService.adaptiveDataAccelerationPrototype() || sheetNameViewIdMappings == null ||
            CollectionUtils.isEmpty(sheetNameViewIdMappings.getEnabledViewIds()))
        {
            return null;
        }
        Date timestamp = Date.from(Instant.now().minus(m_numDaysCustomizedViewsAccessed, ChronoUnit.DAYS));
        int numCVs = 0;
        Map<String, String[]> customizedViewXMLs = new HashMap<>();
        for (Integer viewId : sheetNameViewIdMappings.getEnabledViewIds())
        {
            List<ICustomizedView> cvs =
                m_customizedViewDataService.getCustomizedViewsAccessedAfter(user, siteId,
                    viewId, timestamp, m_numOfCustomizedViewsLimit);
            if (CollectionUtils.isEmpty(cvs))
            {
                continue;
            }
            String viewName = sheetNameViewIdMappings.getSheetName(viewId);
            if (viewName == null)
            {
                continue;
            }
            Set<String> cvSet = new HashSet<>();
            for (ICustomizedView cv : cvs)
            {
                String cvText = m_customizedViewDataService.getCustomizedViewText(cv);
                cvSet.add(cvText);
            }
            // The array has exactly the set's size, so toArray fills it and returns that same
            // array.
            String[] cvXMLs = new String[cvSet.size()];
            numCVs += cvSet.size();
            customizedViewXMLs.put(viewName, cvSet.toArray(cvXMLs));
        }
        m_logger.debug("tableau-materialized-views: find {} number of customized views.",
            numCVs);
        return customizedViewXMLs;
    }

    private ITokenBucket bucketFor(IContentItemWithSize contentItem)
    {
        // One bucket per site, so throttling on one site does not spend another site's tokens.
        return m_tokenBucketFactory.bucket(MATERIALIZEDVIEWS_IO_BUCKET_TYPE, contentItem.getSiteId());
    }

    /**
     * Materialization jobs do not run while their site is suspended.
     */
    @Override
    public boolean runIfSiteSuspended(Object... args)
    {
        // Returning false keeps the job from running while its site is suspended.
        return false;
    }

    @Override
    public void addTaskToBackgroundJobQueue(ITask task)
    {
        // Only checked when Java assertions are enabled; otherwise any task type passes.
        assert(task.getType() == TaskType.MaterializeViewsTask);
        int objectId = task.getTargetId();
        int siteId = task.getSiteId();
        IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        // Does not queue the task directly: it asks the service to materialize the target with the
        // Scheduled event, inside a single-site query scope for the task's site.
        m_singleSiteQueryHandler.makeSingleSiteQuery(siteId, () ->
        {
            m_materializedViewService.materializeObjectOnBackgrounder(user, objectId, Scheduled, false);
            return null;
        });
    }

    @Override
    public void executeOnCancel()
    {
        // Does nothing unless a job got as far as fetching its workbook; otherwise finalActions
        // stores JobFailed from the null state.
        if (m_jobsArgs == null || m_workbook == null)
        {
            return;
        }
        finalActions(m_jobsArgs.getObjectId(), m_jobsArgs.getObjectChangeTimestamp(),
            m_jobsArgs.getTriggerEvent(), m_jobsArgs.getSiteId(), m_jobsArgs.getViewIds(), m_workbook,
            null);
    }

    @Override
    public void sendNotificationOnFailure(Object... args)
    {
        // Same guard and call as the cancel hook: a failed job is recorded as JobFailed through
        // finalActions.
        if (m_jobsArgs == null || m_workbook == null)
        {
            return;
        }
        finalActions(m_jobsArgs.getObjectId(), m_jobsArgs.getObjectChangeTimestamp(),
            m_jobsArgs.getTriggerEvent(), m_jobsArgs.getSiteId(), m_jobsArgs.getViewIds(), m_workbook,
            null);
    }

    /**
     * Callback that runs the build for a workbook file with the allowed data sources, language,
     * locale and whitelist; both lambdas in this class ignore none of these and return a wrapper
     * that carries sizes and directories.
     */
    interface IMaterializedViewBuilder
    {
        MaterializationResultWrapper materialize(File file, List<String> allowedDatasourcesByName,
                                                 LanguageCode languageCode, LocaleCode localeCode,
                                                 String secondaryWhiteListJsonString) throws Exception;
    }

    /**
     * Supplies the per-query sheet bitsets. When built with a query-file map, the bitsets come
     * from stored bytes; otherwise they come from a sheet name to index map filled by
     * buildSheetIndexAndUrlMap. It is an inner class so it can use the worker's logger.
     */
    class QueryViewIndexBuilder
    {
        private Map<String, byte[]> m_queryFileSheetIndexMap = null;

        private Map<String, Integer> m_sheetIndexMap = new HashMap<>();

        private Map<String, String> m_sheetNameUrlMap = new HashMap<>();

        public QueryViewIndexBuilder(Map<String, byte[]> queryFileSheetIndexMap)
        {
            this.m_queryFileSheetIndexMap = queryFileSheetIndexMap;
        }

        public QueryViewIndexBuilder()
        {

        }

        /**
         * Records each view's index and repository URL under its name; a repeated name keeps the
         * last view.
         */
        private void buildSheetIndexAndUrlMap(Collection<IView> sheets)
        {
            if (null == sheets)
            {
                return;
            }

            for (IView sheet : sheets)
            {
                String name = sheet.getName();
                this.m_sheetIndexMap.put(name, sheet.getIndex());
                this.m_sheetNameUrlMap.put(name, sheet.getRepositoryUrl());
            }
        }

        public Map<String, String> getSheetNameUrlMap()
        {
            return this.m_sheetNameUrlMap;
        }

        /**
         * Sets the bit at each known sheet's index. Example: index map {A:0, B:3} and names [B, C]
         * set only bit 3. Returns null for null or empty names; the initial size is only a
         * capacity hint.
         */
        private BitSet getBitSetIndicesOfMatchingViews(String[] sheetNames, Map<String, Integer> sheetIndexMap)
        {
            if (null == sheetNames || sheetNames.length == 0)
            {
                return null;
            }

            BitSet bitSet = new BitSet(sheetNames.length);
            Integer index = 0;
            for (String target : sheetNames)
            {
                index = sheetIndexMap.get(target);
                if (index != null)
                {
                    bitSet.set(index);
                }
            }

            return bitSet;
        }



        /**
         * An empty or null query file name gives an empty BitSet, which makes
         * buildMaterializedViewList drop hyper tables. With stored bytes, a missing entry is
         * logged and also gives an empty set. Without them, the result comes from sheet names and
         * can be null.
         */
        private BitSet getQuerySheetBitSet(int objectId, String queryFileName,
                                           String[] sheetNames)
        {
            BitSet querySheetBitSet = new BitSet(1);
            if (queryFileName == null || queryFileName.isEmpty())
            {
                return querySheetBitSet;
            }
            if (m_queryFileSheetIndexMap != null)
            {
                byte[] sheetIndexByteArray = m_queryFileSheetIndexMap.get(queryFileName);
                if (sheetIndexByteArray != null)
                {
                    querySheetBitSet = BitSet.valueOf(sheetIndexByteArray);
                }
                else
                {
                    m_logger.error("tableau-materialized-views: sheetIndexByteArray is null for object id {}",
                        objectId);
                }

            }
            else if (m_sheetIndexMap != null)
            {
                querySheetBitSet = getBitSetIndicesOfMatchingViews(sheetNames, m_sheetIndexMap);
            }
            return querySheetBitSet;
        }
    }
}
