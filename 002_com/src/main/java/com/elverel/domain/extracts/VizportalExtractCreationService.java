/*
 * Checks and starts background tasks that create extracts, either for a workbook's embedded
 * datasources or for one published datasource. Each public entry point loads its target, then
 * checks the site feature gate, the caller's CREATE_EXTRACTS permission, the pending-creation flag
 * and the encryption state. It then settles whether the new extracts are encrypted through
 * validateEncryptParameter. Only after every check passes does it mark the target as pending,
 * cancel incomplete extract refresh jobs, and hand the work to the scheduling service, returning
 * the job it gets back. The public methods run in a transaction that is rolled back on any
 * exception.
 */
package com.elverel.domain.extracts;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.admin.IAdminService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.extracts.ExtractApiErrorCode;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.AlreadyExistsException;
import com.elverel.domain.exceptions.DatasourceException;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.InconsistentDataStateException;
import com.elverel.domain.exceptions.InternalServerErrorException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PendingExtractExistsException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import static com.elverel.domain.extracts.ExtractActionService.verifyExtractActionIsSupportedForDatasource;

/**
 * Spring component whose only state is the injected collaborators and a logger, all final, so one
 * instance can serve concurrent requests.
 */
@Component
public class VizportalExtractCreationService implements IVizportalExtractCreationService {

    /**
     * Used only to record cancellation failures, which are logged rather than rethrown so that
     * extract creation still goes ahead.
     */
    private final Logger m_logger = LoggerFactory.getLogger(VizportalExtractCreationService.class);

    private final IWorkbookService m_workbookService;
    private final IDatasourceService m_datasourceService;
    private final IAdminService m_adminService;
    private final ISiteService m_siteService;
    private final ISchedulingService m_schedulingService;
    private final IBackgroundJobService m_backgroundJobService;
    private final IPendingItemsTrackerFactory m_trackerFactory;
    private final IAuthorizationService m_authorizationService;
    private final IAppConfig m_appConfig;

    public VizportalExtractCreationService(IWorkbookService workbookService,
                                           IDatasourceService datasourceService,
                                           IAdminService adminService,
                                           ISiteService siteService,
                                           ISchedulingService schedulingService,
                                           IBackgroundJobService backgroundJobService,
                                           IPendingItemsTrackerFactory pendingItemsTrackerFactory,
                                           IAuthorizationService authorizationService,
                                           IAppConfig appConfig) {
        m_workbookService = workbookService;
        m_datasourceService = datasourceService;
        m_adminService = adminService;
        m_siteService = siteService;
        m_schedulingService = schedulingService;
        m_backgroundJobService = backgroundJobService;
        m_trackerFactory = pendingItemsTrackerFactory;
        m_authorizationService = authorizationService;
        m_appConfig = appConfig;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public IBackgroundJob createExtractsForWorkbook(IAuthenticatedUser user, int workbookId, List<String> dsIds, boolean includeAll,
                                                    Boolean encrypt) {
        // Non-REST variant: entries in dsIds are matched against numeric datasource ids written as
        // decimal strings.
        return createExtractsForWorkbookInternal(user, workbookId, dsIds, includeAll, encrypt, false);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public IBackgroundJob createExtractsForWorkbookForRestAPI(IAuthenticatedUser user, int workbookId, List<String> dsIds, boolean includeAll,
                                                              Boolean encrypt) {
        // REST variant: entries in dsIds are matched against datasource LUIDs, not numeric ids.
        return createExtractsForWorkbookInternal(user, workbookId, dsIds, includeAll, encrypt, true);
    }

    /**
     * All validation and datasource selection happen before the first write (the pending flag), so
     * an exception thrown by a check leaves the workbook unchanged.
     */
    private IBackgroundJob createExtractsForWorkbookInternal(IAuthenticatedUser user,
                                                             int workbookId,
                                                             List<String> dsIds,
                                                             boolean includeAll,
                                                             Boolean encrypt,
                                                             boolean isAPICall) {
        final IWorkbook workbook = m_workbookService.getWorkbook(user, workbookId);
        ITask.TargetType targetType = ITask.TargetType.Workbook;

        //check if web extraction enabled
        ISite site = m_siteService.getSite(user, workbook.getSiteId());
        // Creation is allowed if either the site enables web extraction or the "saas.enabled"
        // setting is true. For example, a site with web extraction off but saas enabled still
        // proceeds.
        if (!site.isWebExtractionEnabled() && !m_appConfig.getBool("saas.enabled")) {
            throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "createExtractsForWorkbook is not enabled.");
        }

        //check permissions
        if (!m_workbookService.canPerformAction(user, Lists.newArrayList(ContentAction.CREATE_EXTRACTS), workbook.getId())) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Calling user does not have permissions for this method.");
        }

        //check flag
        if (workbook.isExtractCreationPending()) {
            // The pending flag is set further down in this method, so a second request made while
            // a creation task is outstanding is rejected here.
            throw new PendingExtractExistsException();
        }

        ExtractEncryptionState status = workbook.getExtractEncryptionState();
        // A workbook whose encryption state is pending has an encryption job in progress, so no
        // extract is created until that job finishes.
        if (status.isPendingState()) {
            throw new InternalServerErrorException("Extract cannot be created because the workbook is pending encryption. Please try again after encryption job is done");
        }

        // The workbook's datasources are fetched as the service-process user rather than as the
        // caller. The caller's permission was already checked at the workbook level.
        IAuthenticatedUser serviceProcUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        List<IDatasource> allDs = m_datasourceService.findByParentWorkbookId(serviceProcUser, workbookId);

        //true if the workbook's extracts are encrypted, false if they are encryptable but unencrypted, null otherwise
        Boolean hasEncryptiedExtracts = status.isEncrypted() ? Boolean.TRUE :
                workbook.hasEncryptableExtracts() ? Boolean.FALSE : null;

        //Ignore the encrypt parameter when extract encryption is disabled on the server
        if (!m_adminService.isExtractEncryptionEnabled()) {
            // Forcing encrypt to null makes validateEncryptParameter return false instead of
            // throwing EXTRACT_ENCRYPTION_IS_DISABLED_ON_SERVER. It still throws if the workbook
            // already holds encrypted extracts.
            encrypt = null;
        }

        // The encryption mode is looked up for the caller's site id, not the workbook's site id.
        final boolean doEncryptExtract = validateEncryptParameter(user.getSiteId(), hasEncryptiedExtracts, encrypt);

        Map<Integer, String> actualDsIdNames = new HashMap<>();
        // With includeAll, dsIds is ignored. Every datasource that has no refreshable extract and
        // supports the Create action is selected; the rest are skipped silently rather than
        // rejected.
        if (includeAll) {
            actualDsIdNames = allDs
                    .stream()
                    .filter(ds -> (!ds.hasRefreshableExtract() && verifyExtractActionIsSupportedForDatasource(ds, ExtractActionService.ExtractAction.Create)))
                    .collect(Collectors.toMap(ISearchServiceItem::getId, IContentItem::getName));
        } else if (dsIds != null && !dsIds.isEmpty()) {
            // Keys follow the call path. For example, a REST caller passing "42" finds no match,
            // because the keys are LUIDs, and gets NotFoundException.
            Map<String, IDatasource> dsFromWorkbook = allDs.stream()
                    .collect(Collectors.toMap(ds -> isAPICall ? ds.getLuid() : Integer.toString(ds.getId()),
                            Function.identity()));
            // Validation fails fast on the first bad entry. Repeated ids collapse into one map
            // entry, so ["7","7"] yields a single datasource.
            for (String dsId : dsIds) {
                if (!dsFromWorkbook.containsKey(dsId)) {
                    throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND,
                            "Selected datasource cannot be found or already has extract in the workbook");
                }
                final IDatasource ds = dsFromWorkbook.get(dsId);
                if (ds.hasRefreshableExtract()) {
                    throw new AlreadyExistsException(ExtractApiErrorCode.EXTRACT_ALREADY_EXISTS, "Extract already exists.");
                }
                if (!verifyExtractActionIsSupportedForDatasource(ds, ExtractActionService.ExtractAction.Create)) {
                    throw new DatasourceException(ExtractApiErrorCode.UNSUPPORTED_DATASOURCE,
                            "Create Extract is not supported for one of the selected Datasources");
                }
                // The map is always keyed by numeric id, whatever form dsIds used.
                actualDsIdNames.put(ds.getId(), ds.getName());
            }
        }

        // The map is empty when includeAll finds nothing eligible, or when includeAll is false and
        // dsIds is null or empty.
        if (actualDsIdNames.isEmpty()) {
            throw new InvalidParameterException(ExtractApiErrorCode.NO_VALID_DATASOURCE_TO_EXTRACT);
        }

        //Start Extract task for datasources
        m_workbookService.setExtractCreationPendingAndUpdateSolr(workbookId, actualDsIdNames, true);

        //Cancel incomplete extract refresh jobs for the workbook
        cancelIncompleteExtractRefreshJobsForWorkbook(user, workbook);

        // The selected ids are passed as numeric strings on both the REST and non-REST paths. The
        // names were only needed for the pending update above.
        return m_schedulingService.runExtractTaskWithExtraInfo(user, ITask.TaskType.CreateExtractsTask, targetType, workbookId,
                actualDsIdNames.keySet().stream()
                        .map(key -> Integer.toString(key))
                        .collect(Collectors.toList()),
                doEncryptExtract, workbook.getName(), user.getSiteId());
    }

    /**
     * Cancel all incomplete extract refresh jobs of the workbook
     */
    private void cancelIncompleteExtractRefreshJobsForWorkbook(IAuthenticatedUser user, IWorkbook workbook) {
        // The set removes the duplicate when the caller is also the workbook owner, so that person
        // is notified once.
        Set<Integer> usersToNotify = new HashSet<>(Arrays.asList(user.getUserId(), workbook.getOwnerId()));
        // Each refresh job type is cancelled in its own try block. A failure for one type is
        // logged and does not stop the other types or the extract creation.
        BackgroundJobType.EXTRACT_REFRESH_JOBS.forEach(jobType -> {
            try {
                m_backgroundJobService.cancelIncompleteBackgroundJobs(user, workbook.getId(), workbook.getName(),
                        ITask.TargetType.Workbook, ignored -> {}, jobType, usersToNotify);
            } catch (Exception e) {
                m_logger.warn("Failed to cancel incomplete {} jobs for workbook {} (id={}) with exception: {}",
                        jobType.getJobName(), workbook.getName(), workbook.getId(), e.toString());
            }
        });
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public IBackgroundJob createExtractsForDatasource(IAuthenticatedUser user, int datasourceId, Boolean encrypt) {
        // The single-datasource path follows the same order as the workbook path: gate,
        // permission, state checks, encryption decision, pending flag, cancellation, scheduling.
        IDatasource datasource = m_datasourceService.getDatasource(user, datasourceId);
        ITask.TargetType targetType = ITask.TargetType.Datasource;

        //check if web extraction enabled
        ISite site = m_siteService.getSite(user, datasource.getSiteId());
        // This is the same feature gate as the workbook path: either site web extraction or
        // "saas.enabled" is enough.
        if (!site.isWebExtractionEnabled() && !m_appConfig.getBool("saas.enabled")) {
            throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "createExtractsForDatasource is not enabled.");
        }

        //check permissions
        if (!m_datasourceService.canPerformAction(user, Lists.newArrayList(ContentAction.CREATE_EXTRACTS), datasourceId)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Calling user does not have permissions for this method.");
        }

        // An existing refreshable extract is reported before a pending creation. A datasource with
        // both gets EXTRACT_ALREADY_EXISTS.
        if (datasource.hasRefreshableExtract()) {
            throw new AlreadyExistsException(ExtractApiErrorCode.EXTRACT_ALREADY_EXISTS, "Extract already exists.");
        }
        if (datasource.isExtractCreationPending()) {
            throw new PendingExtractExistsException();
        }
        if (!verifyExtractActionIsSupportedForDatasource(datasource, ExtractActionService.ExtractAction.Create)) {
            throw new DatasourceException(ExtractApiErrorCode.UNSUPPORTED_DATASOURCE,
                    "Create Extract is not supported for this Datasources");
        }

        ExtractEncryptionState status = datasource.getExtractEncryptionState();
        if (status.isPendingState()) {
            // A pending encryption state is reported as TOO_MANY_REQUESTS, unlike the workbook
            // path, which throws InternalServerErrorException.
            throw new PermissionDeniedException(CommonErrorCode.TOO_MANY_REQUESTS,
                    "The datasource is in pending status, please try after its current job done");
        }

        //Ignore the encrypt parameter when extract encryption is disabled on the server
        if (!m_adminService.isExtractEncryptionEnabled()) {
            encrypt = null;
        }

        // Passing null for the existing-encryption argument skips the checks against existing
        // extracts. Under ENABLED mode, the result then depends only on encrypt.
        final boolean doEncryptExtract = validateEncryptParameter(user.getSiteId(), null, encrypt);

        //Start Extract task for datasources
        m_datasourceService.setDatasourceExtractCreationPending(Collections.singleton(datasourceId), true);
        // The workbook path updates search through setExtractCreationPendingAndUpdateSolr; here
        // the datasource's index update is scheduled explicitly after the flag is set.
        m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.DATASOURCE,
                IPendingSearchUpdate.IndexOperation.UPDATE, datasourceId);

        //Cancel pending jobs for datasource
        cancelIncompleteExtractRefreshJobsForDatasource(user, datasource);

        // The datasource id list is null because the target itself is the one datasource to
        // extract.
        return m_schedulingService.runExtractTaskWithExtraInfo(user, ITask.TaskType.CreateExtractsTask, targetType, datasourceId,
                null, doEncryptExtract, datasource.getName(), user.getSiteId());
    }

    /**
     * Cancel all incomplete extract refresh jobs of the datasource
     */
    private void cancelIncompleteExtractRefreshJobsForDatasource(IAuthenticatedUser user, IDatasource datasource) {
        // As with the workbook, the caller and the owner are notified, deduplicated when they are
        // the same user.
        Set<Integer> usersToNotify = new HashSet<>(Arrays.asList(user.getUserId(), datasource.getOwnerId()));
        // Failures are logged per job type so that cancellation problems never block extract
        // creation.
        BackgroundJobType.EXTRACT_REFRESH_JOBS.forEach(jobType -> {
            try {
                m_backgroundJobService.cancelIncompleteBackgroundJobs(user, datasource.getId(), datasource.getName(),
                        ITask.TargetType.Datasource, ignored -> {}, jobType, usersToNotify);
            } catch (Exception e) {
                m_logger.warn("Failed to cancel incomplete {} jobs for datasource {} (id={}) with exception: {}",
                        jobType.getJobName(), datasource.getName(), datasource.getId(), e.toString());
            }
        });
    }

    /**
     * Check consistency of encrypt parameter and the enabled state on the server and site.
     *
     * @param siteId                id of site to check encryption state on
     * @param hasEncryptiedExtracts true if workbook has encrypted extracts, false if
     *                              it has unencrypted extracts, null otherwise
     * @param encrypt               requested encryption of the new extracts, null if not specified
     * @return whether the extract should be encrypted
     * @throws InvalidParameterException in certain inconsistent states
     */
    @VisibleForTesting
    boolean validateEncryptParameter(final int siteId,
                                     Boolean hasEncryptiedExtracts,
                                     Boolean encrypt) throws InvalidParameterException {

        // Server encryption is off. Existing encrypted extracts are an inconsistent state.
        // Otherwise only a null encrypt is accepted, giving false. Both callers null encrypt
        // first, so from them only the first case throws.
        if (!m_adminService.isExtractEncryptionEnabled()) {
            if (Boolean.TRUE.equals(hasEncryptiedExtracts)) {
                throw new InconsistentDataStateException(ExtractApiErrorCode.INCONSISTENT_DATA_STATE);
            } else if (encrypt == null) {
                return false;
            }
            throw new InvalidParameterException(ExtractApiErrorCode.EXTRACT_ENCRYPTION_IS_DISABLED_ON_SERVER);
        } else {
            // This lookup takes only the site id, with no user.
            ISite site = m_siteService.getSite(siteId);
            switch (site.getExtractEncryptionMode()) {
                // DISABLED mode returns false unless extracts are already encrypted or encryption
                // was explicitly requested; null and FALSE both pass.
                case DISABLED:
                    if (Boolean.TRUE.equals(hasEncryptiedExtracts)) {
                        throw new InconsistentDataStateException(ExtractApiErrorCode.ENCRYPTED_DATASOURCE_ON_SITE_WITH_DISABLED_ENCRYPTION);
                    } else if (Boolean.TRUE.equals(encrypt)) {
                        throw new InvalidParameterException(ExtractApiErrorCode.TRIED_TO_CREATE_ENCRYPTED_EXTRACT_ON_SITE_WITH_DISABLED_ENCRYPTION);
                    }
                    return false;
                // ENFORCED mode returns true whenever it does not throw. A null encrypt is
                // accepted and resolves to true; only an explicit FALSE, or existing unencrypted
                // extracts, throws.
                case ENFORCED:
                    if (Boolean.FALSE.equals(hasEncryptiedExtracts)) {
                        throw new InconsistentDataStateException(ExtractApiErrorCode.UNENCRYPTED_DATASOURCE_ON_SITE_WITH_ENFORCED_ENCRYPTION);
                    } else if (Boolean.FALSE.equals(encrypt)) {
                        throw new InvalidParameterException(ExtractApiErrorCode.TRIED_TO_CREATE_UNENCRYPTED_EXTRACT_ON_SITE_WITH_ENFORED_ENCRYPTION);
                    }
                    return true;
                // ENABLED mode requires an explicit value, and it must match any existing
                // extracts. Existing encrypted with TRUE returns true; existing unencrypted with
                // FALSE returns false; a mismatch throws.
                case ENABLED:
                    if (encrypt == null) {
                        throw new InvalidParameterException(ExtractApiErrorCode.MUST_SPECIFY_ENCRYPT_VALUE);
                    }
                    if (Boolean.TRUE.equals(hasEncryptiedExtracts)) {
                        if (!Boolean.TRUE.equals(encrypt)) {
                            throw new InvalidParameterException(ExtractApiErrorCode.TRIED_TO_CREATE_UNENCRYPTED_EXTRACT_WITH_OTHER_ENCRYPTED_EXTRACTS);
                        }
                        return true;
                    } else if (Boolean.FALSE.equals(hasEncryptiedExtracts)) {
                        if (Boolean.FALSE.equals(encrypt)) {
                            return false;
                        }
                        throw new InvalidParameterException(ExtractApiErrorCode.TRIED_TO_CREATE_ENCRYPTED_EXTRACT_WITH_OTHER_UNENCRYPTED_EXTRACTS);
                    }
                    else{
                        // With no existing encryptable extracts, the explicit request decides the
                        // result, so TRUE gives true and FALSE gives false.
                        return Boolean.TRUE.equals(encrypt);
                    }
            }
        }
        // Reached only when the site's mode matches none of the three switch cases, in which case
        // extracts are not encrypted.
        return false;
    }
}
