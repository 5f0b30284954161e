/*
 * Runs the extract operations on workbooks and datasources: removing extracts so content goes back
 * to live connections, reporting whether extract creation is pending, deleting extract schedule
 * tasks, and cancelling extract creation. Removal entry points run in a fixed order: a site
 * feature gate, then an EXTRACTS_TO_LIVE permission check, then the removal call on
 * IExtractActionService, then cancellation of incomplete refresh jobs on the same content. The
 * batch methods collect failures in a map keyed by datasource id and throw one
 * BatchDatasourceOperationException at the end. The class holds no mutable state, since every
 * field is an injected collaborator set once in the constructor.
 */
package com.elverel.domain.extracts;

import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocaleCode;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.alerts.AlertData;
import com.elverel.domain.alerts.AlertType;
import com.elverel.domain.alerts.IExtractRefreshAlertService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.FilterParam;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.backgroundjobs.JobCompleteException;
import com.elverel.domain.backgroundjobs.TaskFilterParams;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.extracts.ExtractApiErrorCode;
import com.elverel.domain.content.extracts.ExtractStatus;
import com.elverel.domain.content.extracts.IContentItemWithExtracts;
import com.elverel.domain.content.extracts.IExtractActionServiceDispatcher;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.DatasourceException;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NoExtractException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;
import com.elverel.model.auditing.HistoricalEventFailureStatus;
import com.elverel.model.workgroup.extracts.ExtractTaskArguments;
import com.elverel.nativeapi.session.VqlSessionId;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring component; every dependency is passed to the constructor and kept in a final field.
 */
@Component
public class ExtractActionServiceDispatcher implements IExtractActionServiceDispatcher {
    /**
     * Created in the constructor from the runtime class, so a subclass would log under its own
     * name.
     */
    private final Logger m_logger;
    private final IExtractActionService m_extractActionService;
    private final IAuthorizationService m_authorizationService;
    private final ISiteService m_siteService;
    private final IWorkbookService m_workbookService;
    private final IDatasourceService m_datasourceService;
    private final IUserService m_userService;
    private final IExtractRefreshAlertService m_extractRefreshAlertService;
    private final ISchedulingService m_schedulingService;
    private final IDataConnectionService m_dataConnectionService;
    private final IBackgroundJobService m_backgroundJobService;
    private final IExtractOperationService m_extractOperationService;
    private final IAppConfig m_appConfig;

    @Autowired
    ExtractActionServiceDispatcher(final IExtractActionService extractActionService,
            final IAuthorizationService authorizationService,
            final ISiteService siteService,
            final IWorkbookService workbookService,
            final IDatasourceService datasourceService,
            final IUserService userService,
            final IExtractRefreshAlertService extractRefreshAlertService,
            final ISchedulingService schedulingService,
            final IDataConnectionService dataConnectionService,
            final IBackgroundJobService backgroundJobService,
            final IExtractOperationService extractOperationService,
            final IAppConfig appConfig) {
        this.m_logger = LoggerFactory.getLogger(this.getClass());
        this.m_extractActionService = extractActionService;
        this.m_authorizationService = authorizationService;
        this.m_siteService = siteService;
        this.m_workbookService = workbookService;
        this.m_datasourceService = datasourceService;
        this.m_userService = userService;
        this.m_extractRefreshAlertService = extractRefreshAlertService;
        this.m_schedulingService = schedulingService;
        this.m_dataConnectionService = dataConnectionService;
        this.m_backgroundJobService = backgroundJobService;
        this.m_extractOperationService = extractOperationService;
        this.m_appConfig = appConfig;
    }

    /**
     * Loads the site as the given user and throws FeatureNotEnabledException when
     * extractRemovalEnabled is false; removal paths call it before any permission check.
     */
    private void checkExtractRemovalFeatureEnabled(final IAuthenticatedUser user, final int siteId) {
        final ISite site = this.m_siteService.getSite(user, siteId);
        if (!this.extractRemovalEnabled(site)) {
            throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "removeDatasourceExtract API is not enabled.");
        }
    }

    /**
     * Either condition is enough: the site's web extraction flag, or the app-wide "saas.enabled"
     * config boolean. The removal paths and findContentItem all share this gate.
     */
    private boolean extractRemovalEnabled(final ISite site) {
        return site.isWebExtractionEnabled()
                || this.m_appConfig.getBool("saas.enabled");
    }

    /**
     * A null targetWb means the datasource is handled on its own: permission is checked on the
     * datasource and removeExtractForDatasource is used. Otherwise permission is checked on the
     * workbook and the removal is scoped to that workbook's datasource. Each branch cancels
     * refresh jobs for the same item whose extract it removed.
     */
    @Override
    public void removeDatasourceExtract(final IAuthenticatedUser keyChainUser, final IWorkbook targetWb, final IDatasource targetDs) {
        // The null test comes first, and the short-circuit means hasRefreshableExtract is never
        // called on null.
        if (targetDs == null || !targetDs.hasRefreshableExtract()) {
            throw new InvalidParameterException(CommonErrorCode.NONE, "The datasource is null or doesn't have extract");
        }
        if (!ExtractActionService.verifyExtractActionIsSupportedForDatasource(targetDs, ExtractActionService.ExtractAction.Remove)) {
            throw new DatasourceException(ExtractApiErrorCode.UNSUPPORTED_DATASOURCE, "Remove Extract is not supported for this Datasources");
        }
        // The locale string stored for the caller's system user goes into the Locale constructor;
        // its language and the Locale itself become the LanguageCode and LocaleCode passed to the
        // action service.
        final Locale ownerLocale = new Locale(
                this.m_userService.getLocaleForSystemUser(keyChainUser.getUser().getSystemUser().getSystemUserId()));
        this.m_logger.info("removeDatasourceExtracts for {}", targetDs.getId());
        // The site is taken from the workbook when one is given, so removing an embedded
        // datasource checks the workbook's site instead of the datasource's.
        final int siteId = (targetWb == null) ? targetDs.getSiteId() : targetWb.getSiteId();
        this.checkExtractRemovalFeatureEnabled(keyChainUser, siteId);
        if (targetWb == null) {
            if (!this.m_datasourceService.canPerformAction(
                    keyChainUser, Lists.newArrayList(ContentAction.EXTRACTS_TO_LIVE), targetDs.getId())) {
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Calling user does not have permissions for this method.");
            }
            this.m_extractActionService.removeExtractForDatasource(targetDs, new LanguageCode(ownerLocale.getLanguage()), new LocaleCode(ownerLocale), keyChainUser.getUserId());
            // Runs only if the removal returned without throwing; cancellation failures are logged
            // and swallowed per job type, so they never fail this call.
            this.cancelIncompleteRefreshExtractJobs(keyChainUser, targetDs, ITask.TargetType.Datasource);
        } else {
            if (!this.m_workbookService.canPerformAction(
                    keyChainUser, Lists.newArrayList(ContentAction.EXTRACTS_TO_LIVE), targetWb.getId())) {
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Calling user does not have permissions for this method.");
            }
            this.m_extractActionService.removeExtractForWorkbook(
                    targetWb, new LanguageCode(ownerLocale.getLanguage()), new LocaleCode(ownerLocale), keyChainUser.getUserId(), targetDs);
            this.cancelIncompleteRefreshExtractJobs(keyChainUser, targetWb, ITask.TargetType.Workbook);
        }
    }

    /**
     * A pending extract creation or a pending encryption job returns pending=true with null alerts
     * and no job query. Otherwise a cancelled last CreateExtracts job produces a synthetic
     * cancellation alert, and any other outcome returns the stored alerts from the alert service.
     */
    @Override
    public ExtractStatus fetchExtractPendingStatus(final IAuthenticatedUser keyChainUser,
                                                   int contentItemId, final ContentType contentItemType,
                                                   final AlertType alertType) {
        AlertData extractRefreshAlerts = null;
        boolean extractActionPending;
        // May throw before any status is computed: findContentItem applies the removal feature
        // gate and rejects content types other than datasource and workbook.
        final IContentItemWithExtracts contentItem = findContentItem(keyChainUser, contentItemId, contentItemType);
        if (!contentItem.isExtractCreationPending() && !contentItem.hasPendingExtractEncryptionJob()) {
            // check whether the last extract creation job was canceled
        {
                    // The job query matches on the CreateExtracts type, a title equal to the
                    // item's name, the item's site and progress 100. Because titles are names,
                    // jobs for other items with the same name can be returned, and
                    // matchBackgroundJob narrows them by target id and type.
                    final FilterParam filterJobType = new FilterParam("jobType", "eq", BackgroundJobType.CreateExtracts.getJobType());
                    final FilterParam filterTargetName = new FilterParam("title", "eq", contentItem.getName());
                    final FilterParam filterSiteId = new FilterParam("siteId", "eq", contentItem.getSiteId());
                    final FilterParam completedJobFilter = new FilterParam("progress", "eq", 100);
                    final Collection<FilterParam> filters = Lists.newArrayList(filterJobType, filterTargetName, filterSiteId, completedJobFilter);
                    final SortOrderClause sortByUpdate = new SortOrderClause("completedAt", false);
                    final Collection<SortOrderClause> sortClauses = Lists.newArrayList(sortByUpdate);
                    // Only the jobs in this single returned page are scanned. If that page holds
                    // another same-named item's job, nothing matches and the stored alerts are
                    // used instead.
                    final PagingParams pagingParams = new PagingParams(0, 1);
                    // Search the jobs as the service process user of the caller's site.
                    final PageOfItems<IBackgroundJob> backgroundJobs = this.m_backgroundJobService.findJobs(this.m_authorizationService
                            .getAuthenticatedServiceProcessUser(keyChainUser.getSiteId()), filters, sortClauses, pagingParams);

                    final int targetId = contentItemId;
                    // Any type other than DATASOURCE maps to Workbook; findContentItem has already
                    // rejected every type except these two.
                    final ITask.TargetType targetType = (contentItemType == ContentType.DATASOURCE ?
                            ITask.TargetType.Datasource : ITask.TargetType.Workbook);
                    // A totalCount of 0 gives null at once. Otherwise null entries are skipped and
                    // the first job whose arguments carry this target id and type is chosen.
                    final IBackgroundJob targetBackgroundJob = (backgroundJobs.totalCount == 0) ? null : backgroundJobs.itemsInPage.stream()
                            .filter(Objects::nonNull)
                            .filter(backgroundJob -> ExtractActionServiceDispatcher.matchBackgroundJob(backgroundJob, targetId, targetType))
                            .findFirst().orElse(null);

                    this.m_logger.info("Find extract creation job for {} id {}, job id: {} ", contentItemType, contentItemId,
                            targetBackgroundJob == null ? null : targetBackgroundJob.getId());

                    // Only the CANCEL finish code builds the synthetic alert, with the
                    // OPERATION_CANCELED status id and details such as "User cancelled extract
                    // creation for WORKBOOK". No match, or any other finish code, falls through to
                    // the alert service.
                    if (targetBackgroundJob != null && targetBackgroundJob.getFinishCode() == IBackgroundJob.FinishCode.CANCEL) {
                        extractRefreshAlerts = new AlertData();
                        final AlertData.Alert alert = new AlertData.Alert();
                        alert.statusCode = HistoricalEventFailureStatus.FailureStatusCode.OPERATION_CANCELED.getId();
                        alert.details = "User cancelled extract creation for " + contentItemType.name();
                        extractRefreshAlerts.alerts = Lists.newArrayList(alert);
                    } else {
                        extractRefreshAlerts = this.m_extractRefreshAlertService.getAlertForContentItem(keyChainUser, contentItemId, contentItemType, alertType);
                    }
                }

            // Not pending on this path, although alerts may still be non-null.
            extractActionPending = false;
        } else {
            extractActionPending = true;
        }
        return new ExtractStatus(extractActionPending, extractRefreshAlerts);
    }

    /**
     * Resolves the id as the given user to a datasource or workbook and applies the same site gate
     * as removal, so a status query on a site without extract removal fails with
     * FeatureNotEnabledException.
     */
    private IContentItemWithExtracts findContentItem(final IAuthenticatedUser user,
                                                     final int id, final ContentType contentType) {
        // The id filter and the page below are used only by the workbook branch.
        final FilterParams filterParams = new FilterParams(true, Collections.singletonList(
                new FilterClause("id", FilterClause.Operator.EQUALS, String.valueOf(id))
        ));
        final PagingParams page = new PagingParams(0, 1);
        switch (contentType) {
            case DATASOURCE -> {
                // The datasource is fetched directly by id; this method has no not-found branch
                // for datasources.
                final IDatasource datasource = this.m_datasourceService.getDatasource(user, id);
                final ISite siteForDs = this.m_siteService.getSite(user, datasource.getSiteId());
                if (!this.extractRemovalEnabled(siteForDs)) {
                    throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "removeDatasourceExtract API is not enabled.");
                }
                return datasource;
            }
            case WORKBOOK -> {
                // First tries the caller's workbook listing filtered by id. If it is empty,
                // findById is the fallback, and only a null from that throws NotFoundException.
                // Example: totalCount 0 and findById returns a workbook, so that workbook is used;
                // totalCount 1, so the first page item is used.
                PageOfItems<IWorkbook> workbooks = this.m_workbookService.getWorkbooksForUser(user, filterParams, null, page);
                IWorkbook workbook = null;
                if (workbooks.totalCount == 0) {
                    workbook = this.m_workbookService.findById(user, id);
                    if (workbook == null) {
                        throw new NotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND, "Workbook id '" + id + "' can't be found");
                    }
                }
                if (workbook == null) {
                    workbook = workbooks.itemsInPage.get(0);
                }
                final ISite siteForWb = this.m_siteService.getSite(user, workbook.getSiteId());
                if (!this.extractRemovalEnabled(siteForWb)) {
                    throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "removeDatasourceExtract API is not enabled.");
                }
                return workbook;
            }
            // Any other ContentType is refused with UNEXPECTED_PARAMETER_VALUE.
            default -> throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                    contentType + " is not an allowed ContentType.");
        }
    }

    /**
     * Removal by datasource name within a web authoring session: the raw session string becomes a
     * VqlSessionId, and every other argument passes through to the action service unchanged.
     */
    @Override
    public void removeDatasourceExtractInWebAuth(
            final IAuthenticatedUser keyChainUser,
            final String vqlSessionId,
            final String keyChainString,
            final String targetDsName,
            final int siteId) {
        this.m_logger.info("removeDatasourceExtractInWebAuth for {}", targetDsName);
        final VqlSessionId sessionId = VqlSessionId.build(vqlSessionId);
        this.m_extractActionService.removeExtractForWorkbookInWebAuth(keyChainUser, sessionId, keyChainString, targetDsName, siteId);
    }

    /**
     * Single-datasource form of the batch API. Failures inside the removal are wrapped in a
     * BatchDatasourceOperationException whose one-entry map is keyed by the datasource id,
     * matching the error shape of removeExtractsForWorkbook.
     */
    @Override
    public void removeExtractsForDatasource(final IAuthenticatedUser user, final IDatasource datasource) {
        Objects.requireNonNull(user, "User is mandatory");
        Objects.requireNonNull(datasource, "Datasource is mandatory");
        // The gate and permission check also run inside removeDatasourceExtract. Running them
        // here, outside the try, lets these failures surface as FeatureNotEnabledException or
        // PermissionDeniedException without being wrapped in the batch exception.
        this.checkExtractRemovalFeatureEnabled(user, datasource.getSiteId());
        if (!this.m_datasourceService.canPerformAction(
                user, Lists.newArrayList(ContentAction.EXTRACTS_TO_LIVE), datasource.getId())) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Calling user does not have permissions for this method.");
        }
        try {
            // A null workbook targets the datasource itself
            this.removeDatasourceExtract(user, null, datasource);
        } catch (final Exception exp) {
            final Map<Integer, Throwable> exps = new HashMap<>(1);
            exps.put(datasource.getId(), exp);
            throw new BatchDatasourceOperationException(ExtractApiErrorCode.REMOVE_EXTRACT_OPERATION_FAILED, "Remove extract operation failed.", exps);
        }
    }

    /**
     * Gates on the workbook's site and EXTRACTS_TO_LIVE permission, then builds the list of
     * datasources to remove. With includeAll it takes every refreshable datasource in the
     * workbook; otherwise it keeps the validated part of the caller's list. Each is removed
     * independently, and per-datasource failures are reported together at the end.
     */
    @Override
    public void removeExtractsForWorkbook(final IAuthenticatedUser user,
                                          final IWorkbook workbook,
                                          final List<IDatasource> datasources,
                                          final boolean includeAll) {
        Objects.requireNonNull(user, "User is mandatory");
        Objects.requireNonNull(workbook, "Workbook is mandatory");
        final ISite site = this.m_siteService.getSite(user, workbook.getSiteId());
        if (!this.extractRemovalEnabled(site)) {
            throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "removeDatasourceExtract API is not enabled.");
        }
        if (!this.m_workbookService.canPerformAction(
                user, Lists.newArrayList(ContentAction.EXTRACTS_TO_LIVE), workbook.getId())) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Calling user does not have permissions for this method.");
        }
        // Failures keyed by datasource id; a later failure for the same id replaces the earlier
        // entry.
        final Map<Integer, Throwable> exps = new HashMap<>();

        // look up the workbook's datasources as the service process user
        final IAuthenticatedUser serviceProcessUser = this.m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        // The set of datasources that belong to the workbook comes from a lookup as the site's
        // service process user, not as the caller.
        final List<IDatasource> dssInWorkbook = this.m_datasourceService.findByParentWorkbookId(serviceProcessUser, workbook.getId());
        final List<IDatasource> actualDatasources;
        // With includeAll the datasources argument is ignored, and datasources without a
        // refreshable extract are skipped silently instead of being reported.
        if (includeAll) {
            actualDatasources =
                    dssInWorkbook.stream().filter(IDatasource::hasRefreshableExtract).collect(Collectors.toList());
        } else {
            // The caller's list is required only when includeAll is false.
            Objects.requireNonNull(datasources, "Either \"include all\" or \"datasource list\" is mandatory");
            actualDatasources = new ArrayList<>(datasources.size());
            final Set<Integer> dsIds = dssInWorkbook.stream().map(IDatasource::getId).collect(Collectors.toSet());
            // Each requested datasource is checked in this order: not in the workbook gives
            // NotFoundException, no refreshable extract gives NoExtractException, and removal not
            // supported gives DatasourceException; otherwise it is queued. Example: ids 7 and 9
            // are requested but the workbook holds only a removable 7, so 7 is removed and the
            // call still ends with a batch exception listing 9.
            for (final IDatasource ds : datasources) {
                if (!dsIds.contains(ds.getId())) {
                    exps.put(ds.getId(), new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND, "Selected datasource cannot be found in the workbook"));
                } else if (!ds.hasRefreshableExtract()) {
                    exps.put(ds.getId(), new NoExtractException(ExtractApiErrorCode.NO_EXTRACT, "Selected datasource has no extract to remove"));
                } else if (!ExtractActionService.verifyExtractActionIsSupportedForDatasource(ds, ExtractActionService.ExtractAction.Remove)) {
                    exps.put(ds.getId(), new DatasourceException(ExtractApiErrorCode.UNSUPPORTED_DATASOURCE, "Remove Extract is not supported for this Datasource"));
                } else {
                    actualDatasources.add(ds);
                }
            }
        }
        // Thrown only when nothing failed and nothing is queued, for example includeAll on a
        // workbook with no refreshable extracts. If validation already recorded errors, the flow
        // continues and the batch exception reports them.
        if (exps.isEmpty() && actualDatasources.isEmpty()) {
            throw new InvalidParameterException(ExtractApiErrorCode.NO_VALID_DATASOURCE_TO_REMOVE_EXTRACT);
        }

        final Locale ownerLocale =
                new Locale(this.m_userService.getLocaleForSystemUser(user.getUser().getSystemUser().getSystemUserId()));
        final int workbookId = workbook.getId();
        // The workbook is reloaded on every iteration and refresh jobs are cancelled after each
        // datasource. An exception for one datasource is recorded and the loop moves on to the
        // next.
        actualDatasources.forEach(ds -> {
            try {
                final IWorkbook targetWorkbook =
                        this.m_workbookService.getWorkbook(user, workbookId);
                this.m_extractActionService
                        .removeExtractForWorkbook(targetWorkbook, new LanguageCode(ownerLocale.getLanguage()),
                                new LocaleCode(ownerLocale), user.getUserId(), ds);
                this.cancelIncompleteRefreshExtractJobs(user, targetWorkbook, ITask.TargetType.Workbook);
            } catch (final Exception e) {
                exps.put(ds.getId(), e);
            }
        });
        // Thrown only after every queued datasource has been tried, so the successful removals
        // stay in place even though the call fails.
        if (!exps.isEmpty()) {
            throw new BatchDatasourceOperationException(ExtractApiErrorCode.REMOVE_EXTRACT_OPERATION_FAILED, "Remove extract operation failed.", exps);
        }
    }

    /**
     * With no workbook, every task of the datasource, inactive ones included, is deleted; the
     * datasource must then be non-null. With a workbook, the workbook is reloaded and tasks change
     * only if it has no incremental extract. If it also has no refreshable extracts, all its tasks
     * are deleted; otherwise only its IncrementExtractTask tasks are deleted.
     */
    @Override
    public void removeExtractTasks(final IWorkbook workbook,
                                   final IDatasource datasource,
                                   final IAuthenticatedUser user) {
        if (workbook == null) {
            final List<Integer> datasourceIds = Lists.newArrayList(datasource.getId());
            final Map<Integer, List<ITask>> tasksMap =
                    this.m_schedulingService.getDatasourceTasksIncludingInactive(user, datasourceIds);

            // A null map or a map without this datasource's id means there are no tasks to delete.
            if (tasksMap == null || !tasksMap.containsKey(datasource.getId())) {
                return; // nothing to do
            }

            for (final ITask task : tasksMap.get(datasource.getId())) {
                this.m_schedulingService.deleteExtractTask(user, task.getId());
            }
        } else {
            // reload the workbook to read its current extract flags
            final IWorkbook updatedWorkbook = this.m_workbookService.getWorkbook(user, workbook.getId());

            // A workbook that still has an incremental extract keeps all of its tasks.
            if (!updatedWorkbook.hasIncrementalExtract()) {
                final List<ITask> tasks = this.m_schedulingService.getWorkbookTasksIncludingInactive(user, updatedWorkbook.getId());

                if (tasks.isEmpty()) {
                    return; // ignore this workbook
                }

                // there are no incremental tasks and there are no full refresh extracts
                // so delete them all
                if (!updatedWorkbook.hasRefreshableExtracts()) {
                    for (final ITask task : tasks) {
                        this.m_schedulingService.deleteExtractTask(user, task.getId());
                    }
                } else {
                    // otherwise, delete just the incremental tasks
                    final List<Integer> taskIds = tasks.stream().map(ITask::getId).collect(Collectors.toList());
                    // The id list restricts deletion to this workbook's tasks, and the type filter
                    // restricts it to incremental ones. Example: the workbook has a full refresh
                    // task and an incremental task, so only the incremental one is deleted.
                    final TaskFilterParams filterParams = new TaskFilterParams.TaskFilterParamsBuilder()
                            .setIds(taskIds)
                            .addTaskType(ITask.TaskType.IncrementExtractTask)
                            .build();
                    this.m_schedulingService.deleteTaskUsingParams(user, filterParams);
                }
            }
        }
    }

    /**
     * Scans the workbook's datasources as the service process user and compares the given name to
     * each hidden name with String.equals, which is case-sensitive. Returns the first match's id,
     * or -1 when none matches; a null name throws NullPointerException on the first comparison.
     */
    @Override
    public int getEmbeddedDatasourceIdByName(final int workbookId, final String datasourceName) {
        final List<IDatasource> dsInWorkbook = this.m_datasourceService.findByParentWorkbookId(
                this.m_authorizationService.getAuthenticatedServiceProcessUser(), workbookId);
        for (final IDatasource ds : dsInWorkbook) {
            if (datasourceName.equals(ds.getHiddenName())) {
                return ds.getId();
            }
        }
        return -1;
    }

    /**
     * Parses the job's arguments into ExtractTaskArguments. The null test comes before the ==
     * comparison, because comparing a null Integer with an int unboxes it and throws
     * NullPointerException.
     */
    private static boolean matchBackgroundJob(
            final IBackgroundJob backgroundJob,
            final int targetId,
            final ITask.TargetType targetType) {
        final ExtractTaskArguments extractParams = ExtractTaskArguments.createFromArguments(backgroundJob.getArgs());
        return extractParams.getTargetId() != null && extractParams.getTargetId() == targetId && extractParams.getTargetType() == targetType;
    }

    /**
     * For each job type in EXTRACT_REFRESH_JOBS, asks the background job service to cancel that
     * type's incomplete jobs for the content item, logging each cancelled job through the
     * callback. An exception for one type is logged as a warning and swallowed, so the other types
     * still run and the caller's removal does not fail.
     */
    private void cancelIncompleteRefreshExtractJobs(
            final IAuthenticatedUser user,
            final IContentItem contentItem,
            final ITask.TargetType targetType) {
        // The set removes duplicates: when the caller owns the content, only one user id is
        // notified.
        final Set<Integer> usersToNotify = new HashSet<>(Arrays.asList(user.getUserId(), contentItem.getOwnerId()));

        BackgroundJobType.EXTRACT_REFRESH_JOBS.forEach(jobType -> {
            try {
                this.m_logger.info("Changing Extract to Live, Sending request to cancel in-progress extract refresh" +
                                " ({}) job for {} id {}",
                        jobType.getJobName(), targetType.name(), contentItem.getId());
                this.m_backgroundJobService.cancelIncompleteBackgroundJobs(
                        user, contentItem.getId(), contentItem.getName(), targetType,
                        job -> this.m_logger.info("Changing Extract to Live, cancelled in-progress extract refresh job with" +
                                        " id: {} type: {}",
                                job.getId(),
                                job.getJobType().getJobName()),
                        jobType,
                        usersToNotify);
            } catch (final Exception e) {
                this.m_logger.warn("Failed to cancel incomplete {} jobs for {} {} (id={}) with exception",
                        jobType.getJobName(), targetType.name(), contentItem.getName(), contentItem.getId(), e);
            }
        });
    }

    /**
     * For datasources, the id is treated as a data connection id and the cancel is passed on. For
     * workbooks, a missing workbook throws, and a workbook with nothing pending returns silently
     * before the CREATE_EXTRACTS permission check. A pending web authoring operation has its job
     * cancelled and its status recorded; otherwise the cancel goes to the workbook service.
     */
    public void cancelExtractCreation(
            final IAuthenticatedUser user,
            final int contentId,
            final ContentType contentType) {
        switch (contentType) {
            case DATASOURCE: {
                final int targetContentId =
                        this.m_dataConnectionService.getPublishedDatasourceIdFromUnifiedDataConnectionId(contentId);
                // the content id is a data connection id; cancel on its published datasource
                this.m_datasourceService.cancelExtractCreationJob(user, targetContentId);
                break;
            }
            case WORKBOOK: {
                IWorkbook workbook = this.m_workbookService.findById(user, contentId);
                if (workbook == null) {
                    throw new NotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND, "Workbook id '" + contentId + "' can't be found");
                }
                if (!workbook.isExtractCreationPending()) {
                    return;
                }
                if (!this.m_workbookService.canPerformAction(user, Lists.newArrayList(ContentAction.CREATE_EXTRACTS), contentId)) {
                    throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Calling user does not have permissions for this method.");
                }
                // The operation is looked up by the workbook owner's id, not the caller's, so an
                // operation the owner started is found when another permitted user cancels it.
                final IExtractOperation op = this.m_extractOperationService.findPendingOperationByWorkbookId(workbook.getOwnerId(), contentId);
                if (op != null) {
                    this.m_logger.info("canceling (web authoring) extract creation background job id={}", op.getJobId());
                    final IAuthenticatedUser processUser = this.m_authorizationService.getAuthenticatedServiceProcessUser();

                    try {
                        try {
                            // The job is cancelled as the service process user with the reason
                            // "canceled by user". If that succeeds, the operation is marked
                            // CANCELED; a JobCompleteException means the job had already finished.
                            this.m_backgroundJobService.cancelJobById(processUser, op.getJobId().intValue(), "canceled by user", false, null, false, false, false);
                            this.m_extractOperationService.setOperationStatus(op.getId(), IExtractOperation.Status.CANCELED);
                        } catch (final JobCompleteException ex) {
                            // the job already finished; record its final status
                            workbook = this.m_workbookService.findById(user, contentId);
                            // Reached when the job had already finished; the workbook has just
                            // been reloaded, so the pending check below sees its current state.
                            final IBackgroundJob job = this.m_backgroundJobService.findById(processUser, op.getJobId());
                            // The finish code maps to the operation status: ERROR gives
                            // JOB_FAILED, SUCCESS gives JOB_SUCCEEDED, and any other code keeps
                            // CANCELED.
                            IExtractOperation.Status opStatus = IExtractOperation.Status.CANCELED;
                            if (job.getFinishCode() == IBackgroundJob.FinishCode.ERROR) {
                                opStatus = IExtractOperation.Status.JOB_FAILED;
                            } else if (job.getFinishCode() == IBackgroundJob.FinishCode.SUCCESS) {
                                opStatus = IExtractOperation.Status.JOB_SUCCEEDED;
                            }
                            this.m_extractOperationService.setOperationStatus(op.getId(), opStatus);
                        }
                        // clear the pending flag for the operation's datasource
                        if (workbook.isExtractCreationPending()) {
                            // Only datasources whose hidden name equals the operation's datasource
                            // name are kept; their id-to-display-name map is passed with false to
                            // clear the pending flag.
                            final List<IDatasource> datasources = this.m_datasourceService.getDatasourcesForWorkbook(user, op.getWorkbookId());
                            final Map<Integer, String> dsIdNames =
                                    datasources.stream()
                                            .filter(ds -> ds.getHiddenName().equals(op.getOperationData().getDatasourceName()))
                                            .collect(Collectors.toMap(IDatasource::getId, IDatasource::getName));

                            this.m_workbookService.setExtractCreationPendingAndUpdateSolr(contentId, dsIdNames, false);
                        }
                    } catch (final Exception ex) {
                        // Any failure while cancelling or recording status is logged with the job
                        // id. Unchecked exceptions are rethrown as they are, and checked ones are
                        // wrapped in a runtime exception carrying server status info.
                        this.m_logger.error("Failed to cancel (web authoring) extract creation background job, id: {}", op.getJobId(), ex);
                        Throwables.throwIfUnchecked(ex);
                        throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(-1836768456), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), ex);
                    }
                } else {
                    // Without a pending web authoring operation, cancellation falls back to the
                    // workbook service.
                    this.m_logger.info("canceling vizportal extract creation background job workbookId={}", contentId);
                    this.m_workbookService.cancelExtractCreationJob(user, contentId);
                }
                break;
            }
            default:
                throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                        contentType + " is not an allowed ContentType.");
        }
    }


    /**
     * Looks up the caller's extract draft for the workbook at its current revision. Returns the
     * operation id, or null when no draft is found.
     */
    public Integer findExtractDraftIdForUser(final IAuthenticatedUser keyChainUser, final int workbookId) {
        final IWorkbook workbook = this.m_workbookService.findById(keyChainUser, workbookId);
        final IExtractOperation op = this.m_extractOperationService.findExtractDraftForUser(keyChainUser.getUserId(), workbookId, workbook.getRevision());
        if (op != null) {
            this.m_logger.info("Find Extract Draft For User {} workbook id {} extract operation id: {}", keyChainUser.getUserId(), workbookId, op.getId());
            return op.getId();
        }
        return null;
    }


}
