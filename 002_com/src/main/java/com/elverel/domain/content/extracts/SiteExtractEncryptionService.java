/*
 * Handles site-level extract encryption in two phases: changes to a site's encryption mode,
 * explicit admin requests to encrypt, decrypt or rekey all extracts on a site, and follow-up after
 * a site import. In the first phase, inside the caller's transaction, it audits the request and
 * bulk-updates the pending extract encryption state of the site's workbooks, data sources, flows
 * and flow drafts. In the second phase, the background-job work is submitted to the post-commit
 * executor as a lambda: cancelling conflicting encrypt/decrypt/rekey jobs, then queueing per-item
 * jobs or the shared maintenance job. Explicit actions run that lambda inside a single-site query
 * for the target site, while performAction itself runs in a cross-site query because the site is
 * chosen by name. The job-handling helpers log exceptions from cancelling or queueing instead of
 * rethrowing them.
 */
package com.elverel.domain.content.extracts;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.admin.IAdminService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.extracts.exceptions.ExtractEncryptionApiException;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.IFlowDraft;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.extracts.ExtractEncryptionMode;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.IAuditService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Extract Encryption related logic to use with sites.
 */
@Component
public class SiteExtractEncryptionService extends ExtractEncryptionServiceBase implements ISiteExtractEncryptionService {

    private static final Logger S_LOGGER = LoggerFactory.getLogger(SiteExtractEncryptionService.class);

    private final IAuthorizationService m_authorizationService;
    private final ISiteService m_siteService;
    private final IWorkbookService m_workbookService;
    private final IDatasourceService m_datasourceService;
    private final IAuditService m_auditService;
    private final ILocalizedStrings m_localizedStrings;
    private final IInternationalizationService m_i18nService;

    /**
     * Used only to enqueue the shared maintenance job; the duplicate check for that job is done by
     * this service, not here.
     */
    private final IExtractEncryptionMaintenanceService m_extractEncryptionMaintenanceService;
    private final IFlowService m_flowService;
    private final IFlowDraftService m_flowDraftService;

    /**
     * Receives the job-handling lambdas built by the mode-change, encrypt/decrypt and rekey paths,
     * so that job cancellation and queueing run there instead of inside the calling method.
     */
    private final ExtractEncryptionPostCommitExecutor m_postCommitExecutor;

    /**
     * Wraps performAction's work because the site named in the request can differ from the site of
     * the request context.
     */
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;
    /**
     * Scopes the post-commit lambdas of explicit actions to the one site they act on.
     */
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

    @Autowired
    SiteExtractEncryptionService(IAppConfig appConfig,
                                 IBackgroundJobService backgroundJobService,
                                 IAuthorizationService authorizationService,
                                 ISiteService siteService,
                                 IWorkbookService workbookService,
                                 IDatasourceService datasourceService,
                                 IFlowService flowService,
                                 IFlowDraftService flowDraftService,
                                 IAuditService auditService,
                                 ILocalizedStrings localizedStrings,
                                 IInternationalizationService i18nService,
                                 IExtractEncryptionMaintenanceService extractEncryptionMaintenanceService,
                                 IAdminService adminService,
                                 ExtractEncryptionPostCommitExecutor postCommitExecutor,
                                 ICrossSiteQueryHandler crossSiteQueryHandler,
                                 ISingleSiteQueryHandler singleSiteQueryHandler
    ) {
        // The base class keeps the config, admin and background-job services;
        // m_backgroundJobService, used by the cancel helpers, is not declared in this class, so it
        // is inherited from there.
        super(appConfig, adminService, backgroundJobService);

        m_authorizationService = authorizationService;
        m_siteService = siteService;
        m_workbookService = workbookService;
        m_datasourceService = datasourceService;
        m_auditService = auditService;
        m_localizedStrings = localizedStrings;
        m_i18nService = i18nService;
        m_extractEncryptionMaintenanceService = extractEncryptionMaintenanceService;
        m_flowService = flowService;
        m_flowDraftService = flowDraftService;
        m_postCommitExecutor = postCommitExecutor;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
    }

    /**
     * Marks the site's content of all four types for encryption through bulk updates; each service
     * returns how many rows it changed, and the counts are only logged. The services decide which
     * items qualify. Shared by the ENFORCED mode change and the explicit Encrypt action.
     */
    private void setPendingStateToEncryptAll(int siteId) {
        int modifiedWorkbooks = m_workbookService.setPendingExtractEncryptionStateForEnforcedEncryption(siteId);
        int modifiedDatasources = m_datasourceService.setPendingExtractEncryptionStateForEnforcedEncryption(siteId);
        int modifiedFlows = m_flowService.setPendingExtractEncryptionStateForEnforcedEncryption(siteId);
        int modifiedFlowDrafts = m_flowDraftService.setPendingExtractEncryptionStateForEnforcedEncryption(siteId);

        S_LOGGER.info("modified {} workbooks, {} data sources, {} flows, {} flow drafts", modifiedWorkbooks, modifiedDatasources, modifiedFlows, modifiedFlowDrafts);
    }

    /**
     * Mirror of setPendingStateToEncryptAll for decryption, shared by the DISABLED mode change and
     * the explicit Decrypt action.
     */
    private void setPendingStateToDecryptAll(int siteId) {
        int modifiedWorkbooks = m_workbookService.setPendingExtractEncryptionStateForDisabledEncryption(siteId);
        int modifiedDatasources = m_datasourceService.setPendingExtractEncryptionStateForDisabledEncryption(siteId);
        int modifiedFlows = m_flowService.setPendingExtractEncryptionStateForDisabledEncryption(siteId);
        int modifiedFlowDrafts = m_flowDraftService.setPendingExtractEncryptionStateForDisabledEncryption(siteId);

        S_LOGGER.info("modified {} workbooks, {} data sources, {} flows, {} flow drafts",
            modifiedWorkbooks, modifiedDatasources, modifiedFlows, modifiedFlowDrafts);
    }

    /**
     * MANDATORY makes Spring reject a call that has no active transaction, so the audit entry and
     * pending-state updates below commit or roll back together with the caller's mode change.
     */
    @Transactional(propagation = Propagation.MANDATORY)
    public void onSiteEncryptionModeChange(int siteId, ExtractEncryptionMode oldMode, ExtractEncryptionMode newMode,
                                           IAuthenticatedUser authenticatedUser) {
        Preconditions.checkNotNull(oldMode);
        Preconditions.checkNotNull(newMode);
        Preconditions.checkNotNull(authenticatedUser);

        // A same-mode call returns before the server check, audit and updates, so it succeeds even
        // when extract encryption is off on the server. This return also guarantees the oldMode !=
        // newMode precondition in handleJobsOnSiteEncryptionModeChange.
        if (oldMode == newMode) {
            return;
        }

        // Extract Encryption must be enabled on the server to change the encryption mode
        if (!isExtractEncryptionEnabled()) {
            throw new ExtractEncryptionApiException(ExtractApiErrorCode.EXTRACT_ENCRYPTION_IS_DISABLED_ON_SERVER);
        }

        // The audit details are rendered in the server's default language, not the user's, with
        // the old and new modes as arguments.
        final String details = m_localizedStrings.get("extracts.site_mode_change_details",
                m_i18nService.getDefaultLanguage(),
                oldMode, newMode);
        // The site is loaded as the acting user, and the audit is written before any content state
        // changes.
        m_auditService.auditSiteExtractEncryptionModeChange(m_siteService.getSite(authenticatedUser, siteId), authenticatedUser.getUserId(), details);

        S_LOGGER.info("setting workbook and data source states for extract encryption mode change on site {}. Old mode: {}, new mode: {}",
                siteId, oldMode, newMode);

        switch (newMode) {
            case ENABLED: {
                ExtractEncryptionState matchState;
                // Chooses which pending marks to clear. Coming from DISABLED, items marked
                // PendingDecryption by the earlier mode are unmarked. Any other old mode, such as
                // ENFORCED, unmarks PendingEncryption items. ENABLED then leaves each item in
                // whatever encrypted or decrypted state it already has, and adds no new marks.
                if (oldMode == ExtractEncryptionMode.DISABLED) {
                    matchState = ExtractEncryptionState.PendingDecryption;
                } else {
                    matchState = ExtractEncryptionState.PendingEncryption;
                }
                // Each service returns the count of rows it unmarked; the counts are only logged.
                int modifiedWorkbooks =
                        m_workbookService.unsetPendingExtractEncryptionStateOnSite(siteId, matchState);
                int modifiedDatasources =
                        m_datasourceService.unsetPendingExtractEncryptionStateOnSite(siteId, matchState);
                int modifiedFlows =
                        m_flowService.unsetPendingExtractEncryptionStateOnSite(siteId, matchState);
                int modifiedFlowDrafts =
                        m_flowDraftService.unsetPendingExtractEncryptionStateOnSite(siteId, matchState);

                S_LOGGER.info("modified {} workbooks, {} data sources, {} flows, {} flow drafts",
                        modifiedWorkbooks, modifiedDatasources, modifiedFlows, modifiedFlowDrafts);
                break;
            }
            // ENFORCED marks everything for encryption and DISABLED marks everything for
            // decryption; the jobs themselves are queued later by the maintenance job.
            case ENFORCED:
                setPendingStateToEncryptAll(siteId);
                break;
            case DISABLED:
                setPendingStateToDecryptAll(siteId);
                break;
            // Reached only by a mode constant not handled above; the exception rolls back the
            // audit entry together with the mandatory transaction.
            default:
                throw new IllegalArgumentException("invalid encryption mode " + newMode);
        }

        // Only the state changes happen in this transaction; cancelling and queueing jobs is
        // handed to the executor. The lambda captures siteId and both modes.
        m_postCommitExecutor.submit(() -> {
            handleJobsOnSiteEncryptionModeChange(siteId, oldMode, newMode);
        });
    }

    /**
     * Cancels decrypt jobs for extracts and flows on the site, both pending and in progress,
     * recording cancelNote on each.
     */
    private void cancelDecryption(int siteId, String cancelNote) {
        S_LOGGER.info("canceling pending and in-progress decryption jobs");

        List<BackgroundJobType> bgJobTypes = Lists.newArrayList(
                BackgroundJobType.DecryptExtracts,
                BackgroundJobType.DecryptFlows);
        m_backgroundJobService.cancelJobsByTypes(bgJobTypes, siteId, null, cancelNote);
    }

    /**
     * Unlike cancelDecryption, this also cancels rekey jobs, because rekeying has no purpose once
     * content is being decrypted.
     */
    private void cancelEncryption(int siteId, String cancelNote) {
        S_LOGGER.info("canceling pending and in-progress encryption and rekey jobs");

        List<BackgroundJobType> bgJobTypes = Lists.newArrayList(
                BackgroundJobType.EncryptExtracts,
                BackgroundJobType.RekeyExtracts,
                BackgroundJobType.EncryptFlows,
                BackgroundJobType.RekeyFlows);
        m_backgroundJobService.cancelJobsByTypes(bgJobTypes, siteId, null, cancelNote);
    }

    /**
     * The preconditions sit outside the try block, so a violation throws IllegalArgumentException
     * instead of being logged and swallowed. onSiteEncryptionModeChange only submits this method
     * after returning early on equal modes.
     */
    private void handleJobsOnSiteEncryptionModeChange(int siteId, ExtractEncryptionMode oldMode, ExtractEncryptionMode newMode) {
        Preconditions.checkArgument(oldMode != null);
        Preconditions.checkArgument(newMode != null);
        Preconditions.checkArgument(oldMode != newMode);

        String cancelByModeChangeNote = "Cancelled because of extract encryption mode change";
        try {
            switch (newMode) {
                // Switching to ENABLED only cancels jobs and queues no maintenance job, because
                // the pending marks were cleared in the transaction. Coming from DISABLED, decrypt
                // jobs stop. Otherwise, encrypt jobs stop, while RekeyExtracts and RekeyFlows jobs
                // are left alone, unlike cancelEncryption.
                case ENABLED:
                    if (oldMode == ExtractEncryptionMode.DISABLED) {
                        S_LOGGER.info("canceling pending and in-progress decryption jobs");

                        List<BackgroundJobType> bgJobTypes = Lists.newArrayList(
                                BackgroundJobType.DecryptExtracts,
                                BackgroundJobType.DecryptFlows);
                        m_backgroundJobService.cancelJobsByTypes(bgJobTypes, siteId, null, cancelByModeChangeNote);
                    } else { // oldMode == ENFORCED
                        S_LOGGER.info("canceling pending and in-progress encryption jobs");

                        List<BackgroundJobType> bgJobTypes = Lists.newArrayList(
                                BackgroundJobType.EncryptExtracts,
                                BackgroundJobType.EncryptFlows);
                        m_backgroundJobService.cancelJobsByTypes(bgJobTypes, siteId, null, cancelByModeChangeNote);
                    }

                    break;
                // Conflicting decrypt jobs are cancelled before the maintenance job is queued; the
                // maintenance job then finds the items marked PendingEncryption in the transaction
                // and queues jobs for them.
                case ENFORCED:
                    cancelDecryption(siteId, cancelByModeChangeNote);

                    queueExtractEncryptionMaintenanceJob();
                    break;
                // Cancels encrypt and rekey jobs, then lets the maintenance job pick up the items
                // marked PendingDecryption.
                case DISABLED:
                    cancelEncryption(siteId, cancelByModeChangeNote);

                    queueExtractEncryptionMaintenanceJob();
                    break;
                default:
                    throw new IllegalArgumentException("invalid encryption mode " + newMode);
            }
        } catch (Exception e) {
            S_LOGGER.warn(String.format("failed to cancel existing encryption/decryption jobs for site %s and " +
                    "to queue extract encryption maintenance job", siteId), e);
        }
    }

    /**
     * Runs as the service process user because no requesting user is involved. ENABLED and
     * ENFORCED both queue the maintenance job, so content imported in a pending state gets
     * handled. DISABLED starts nothing. Every exception, including an unknown mode, is logged as a
     * warning and not rethrown.
     */
    @Override
    public void queueJobsAfterSiteImport(int siteId) {
        try {
            ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(), siteId);
            switch (site.getExtractEncryptionMode()) {
                case ENABLED:
                case ENFORCED:
                    queueExtractEncryptionMaintenanceJob();
                    break;
                case DISABLED:
                    // Don't start encryption
                    S_LOGGER.info("site {} has encryption disabled, not scheduling any jobs", siteId);
                    break;
                default:
                    throw new IllegalArgumentException("invalid extract encryption mode " +
                        site.getExtractEncryptionMode());
            }
        } catch (Exception e) {
            S_LOGGER.warn("failed to queue extract encryption maintenance job", e);
        }
    }

    /**
     * Audits the request, then marks the whole site for encryption or decryption, both within
     * performAction's transaction. Only Encrypt and Decrypt are routed here, and Rekey goes to
     * doRekeyExtracts, so the default branch throws only for an action constant this method does
     * not handle.
     */
    private void doEncryptDecryptExtracts(ISite site, IAuthenticatedUser authenticatedUser, ExtractEncryptionActionType action) {
        S_LOGGER.info("performing {} action for all extracts on site {}", action, site.getName());

        switch (action) {
            case Encrypt:
                m_auditService.auditSiteEncryptExtractsRequest(site, authenticatedUser.getUserId());
                setPendingStateToEncryptAll(site.getId());
                break;
            case Decrypt:
                m_auditService.auditSiteDecryptExtractsRequest(site, authenticatedUser.getUserId());
                setPendingStateToDecryptAll(site.getId());
                break;
            default:
                throw new IllegalArgumentException();
        }

        // The deferred work runs inside a single-site query for the target site, because
        // performAction reached this point in a cross-site scope. The lambda captures the site
        // object and reads its id when it runs.
        m_postCommitExecutor.submit(() -> m_singleSiteQueryHandler.makeSingleSiteQuery(site.getId(), () -> {
                    handleJobsOnSiteEncryptDecryptAction(site.getId(), action);
                }
        ));
    }

    /**
     * Finds items of all four types that are in the given pending state and queues one job per
     * item. Workbooks and data sources go through the base class's
     * queueBackgroundJobForContentItem with the action. Flows and flow drafts go through their own
     * services with a flow job type mapped from the action, acting as the site's service process
     * user. That user is fetched once and shared by both lists.
     */
    private void queueJobsByState(int siteId, ExtractEncryptionState extractEncryptionState,
                                  ExtractEncryptionActionType encryptionAction) {
        List<IWorkbook> workbooks =
                m_workbookService.findWorkbooksByExtractEncryptionState(siteId, extractEncryptionState);
        workbooks.forEach((IWorkbook workbook) -> queueBackgroundJobForContentItem(encryptionAction, workbook));

        List<IDatasource> datasources =
                m_datasourceService.findDatasourcesByExtractEncryptionState(siteId, extractEncryptionState);
        datasources.forEach((IDatasource datasource) -> queueBackgroundJobForContentItem(encryptionAction, datasource));

        List<IFlow> flows = m_flowService.findFlowsByExtractEncryptionState(siteId, extractEncryptionState);
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        flows.forEach(flow ->
                m_flowService.queueFlowExtractBackgroundJob(serviceProcessUser, flow,
                        getFlowBgJobTypeFromAction(encryptionAction)));

        List<IFlowDraft> flowDrafts = m_flowDraftService.findFlowDraftsByExtractEncryptionState(siteId,
                extractEncryptionState);
        flowDrafts.forEach(flowDraft -> m_flowDraftService.queueFlowDraftExtractJob(
                serviceProcessUser, flowDraft, getFlowBgJobTypeFromAction(encryptionAction)));
    }

    /**
     * Unlike a mode change, an explicit action queues the per-item jobs directly, without the
     * maintenance job. It first cancels the opposing job types, then queues jobs for items in the
     * matching pending state. For example, Decrypt cancels encrypt and rekey jobs, then queues a
     * decrypt job for each PendingDecryption item.
     */
    private void handleJobsOnSiteEncryptDecryptAction(int siteId, ExtractEncryptionActionType action) {
        try {
            switch (action) {
                case Encrypt:
                    cancelDecryption(siteId, "Cancelled because encryption of all extracts was requested");
                    queueJobsByState(siteId, ExtractEncryptionState.PendingEncryption,
                            ExtractEncryptionActionType.Encrypt);
                    break;
                case Decrypt:
                    cancelEncryption(siteId, "Cancelled because decryption of all extracts was requested");
                    queueJobsByState(siteId, ExtractEncryptionState.PendingDecryption,
                            ExtractEncryptionActionType.Decrypt);
                    break;
                default:
                    throw new IllegalArgumentException();
            }
        } catch (Exception e) {
            S_LOGGER.warn(String.format("failed to cancel existing encryption/decryption jobs for site %s and to " +
                    "queue jobs", siteId), e);
        }
    }

    /**
     * Loads the resource by type as the given user, then queues a rekey job only if the resource
     * is still PendingRekey. Flows and flow drafts use the RekeyFlows job type through their own
     * services. Workbooks and data sources use the generic content-item path with the Rekey
     * action.
     */
    private void queueRekeyJob(int resourceId, IPublishedResource.Type resourceType,
                               IAuthenticatedUser authenticatedUser) {
        IContentItemWithEncryptableExtracts resource;
        switch (resourceType) {
            case Workbook:
                resource = m_workbookService.getWorkbook(authenticatedUser, resourceId);
                break;
            case Datasource:
                resource = m_datasourceService.getDatasource(authenticatedUser, resourceId);
                break;
            case Flow:
                resource = m_flowService.getFlow(authenticatedUser, resourceId);
                break;
            case FlowDraft:
                resource = m_flowDraftService.getDraftById(authenticatedUser, resourceId);
                break;
            default:
                throw new IllegalArgumentException("invalid resource type " + resourceType);
        }

        // The ids were collected in the earlier transaction, so an item whose state has since
        // moved on, to any value other than PendingRekey, is skipped with a debug log instead of
        // rekeyed.
        if (resource.getExtractEncryptionState() != ExtractEncryptionState.PendingRekey) {
            S_LOGGER.debug("{} '{}' id {} has state {}, not rekeying it", resourceType, resource.getName(), resourceId,
                    resource.getExtractEncryptionState());
            return;
        }

        if (resourceType.equals(IPublishedResource.Type.Flow)) {
            m_flowService.queueFlowExtractBackgroundJob(
                    authenticatedUser, (IFlow) resource, BackgroundJobType.RekeyFlows);
        } else if (resourceType.equals(IPublishedResource.Type.FlowDraft)) {
            m_flowDraftService.queueFlowDraftExtractJob(
                    authenticatedUser, (IFlowDraft) resource, BackgroundJobType.RekeyFlows);
        } else {
            queueBackgroundJobForContentItem(ExtractEncryptionActionType.Rekey, resource);
        }
    }

    /**
     * All jobs are queued as the site's service process user, not the admin who made the request.
     * Workbooks, data sources and flow drafts go through queueRekeyJob and its state check. Flow
     * ids are passed by id directly to the flow service with RekeyFlows, without loading the flow
     * here.
     */
    private void queueRekeyJobs(int siteId, List<Integer> workbookIds, List<Integer> datasourceIds,
                                List<Integer> flowIds, List<Integer> flowDraftIds) {
        IAuthenticatedUser authenticatedUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        for (int workbookId : workbookIds) {
            queueRekeyJob(workbookId, IPublishedResource.Type.Workbook, authenticatedUser);
        }
        for (int datasourceId : datasourceIds) {
            queueRekeyJob(datasourceId, IPublishedResource.Type.Datasource, authenticatedUser);
        }
        flowIds.forEach(flowId ->
                m_flowService.queueFlowExtractBackgroundJob(authenticatedUser, flowId.intValue(), BackgroundJobType.RekeyFlows));
        for (int flowDraftId : flowDraftIds) {
            queueRekeyJob(flowDraftId, IPublishedResource.Type.FlowDraft, authenticatedUser);
        }
    }

    /**
     * Each service marks its encrypted extracts as PendingRekey and returns the ids it marked. The
     * lists are captured by the post-commit lambda, so only items marked in this transaction are
     * rekeyed. For example, 3 workbooks and 0 of the other types queue three rekey jobs.
     */
    private void doRekeyExtracts(ISite site, IAuthenticatedUser authenticatedUser) {
        List<Integer> workbookIds = m_workbookService.setPendingRekeyEncryptionStateForEncryptedWbExtracts(site.getId());
        List<Integer> datasourceIds =
                m_datasourceService.setPendingRekeyEncryptionStateForEncryptedDsExtracts(site.getId());
        List<Integer> flowIds = m_flowService.setPendingRekeyEncryptionStateForEncryptedFlowExtracts(site.getId());
        List<Integer> flowDraftIds =
                m_flowDraftService.setPendingRekeyEncryptionStateForEncryptedFlowDraftExtracts(site.getId());

        S_LOGGER.info("will schedule rekeying for {} workbooks, {} datasources, {} flows, and {} flow drafts",
                workbookIds.size(), datasourceIds.size(), flowIds.size(), flowDraftIds.size());

        int siteId = site.getId();
        // This lambda catches its own exceptions around the single-site query, so a failure to
        // queue jobs is logged and not rethrown.
        m_postCommitExecutor.submit(() -> {
            try {
                m_singleSiteQueryHandler.makeSingleSiteQuery(siteId, () -> {
                    queueRekeyJobs(siteId, workbookIds, datasourceIds, flowIds, flowDraftIds);
                });
            } catch (Exception e) {
                S_LOGGER.warn("failed to queue jobs", e);
            }
        });

        // The audit comes after the lambda is submitted but still inside performAction's
        // transaction.
        m_auditService.auditSiteRekeyRequest(site, authenticatedUser.getUserId());
    }

    /**
     * REQUIRED joins or starts a transaction, and rollbackFor Exception also rolls back the
     * pending-state updates and audit entries when a checked exception is thrown.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void performAction(IAuthenticatedUser authenticatedUser, String siteName, ExtractEncryptionActionType action) {
        S_LOGGER.info("performing action {} on extracts on site {}", action, siteName);

        // The server-level switch is checked before the site lookup or permission check, so every
        // action fails fast when it is off.
        if (!isExtractEncryptionEnabled()) {
            throw new ExtractEncryptionApiException(ExtractApiErrorCode.EXTRACT_ENCRYPTION_IS_DISABLED_ON_SERVER,
                    "Extract encryption is disabled on the server");
        }

        ISite site = m_siteService.getSiteByName(siteName);

        // A system admin may act on any site. A site admin may act only on their own site: an
        // admin of site 3 asking about site 5 gets PERMISSION_DENIED. Other users are always
        // denied.
        if (!authenticatedUser.isSystemAdmin() &&
            !(authenticatedUser.isSiteAdmin() && authenticatedUser.getSiteId() == site.getId())) {
            throw new ExtractEncryptionApiException(ExtractApiErrorCode.PERMISSION_DENIED,
                    String.format("User %s is not an administrator on site %s", authenticatedUser.getName(), siteName));
        }

        // The site comes from the name in the request, not the request context, so the rest of the
        // work runs in a cross-site query.
        m_crossSiteQueryHandler.makeCrossSiteQuery("The site for the action can differ from that of the request context", () -> performActionAnySite(authenticatedUser, site, action));

    }

    /**
     * Rejects actions that conflict with the site's current mode, then dispatches. ENFORCED
     * rejects Decrypt, DISABLED rejects Rekey and Encrypt but allows Decrypt, and ENABLED allows
     * all three. A mode not listed in the first switch passes through with no check.
     */
    private void performActionAnySite(IAuthenticatedUser authenticatedUser, ISite site, ExtractEncryptionActionType action) {
        // Prevent conflicting actions with current encryption mode
        ExtractEncryptionMode encryptionMode = m_siteService.getExtractEncryptionModeLocked(site.getId(), false);
        switch (encryptionMode) {
            case ENFORCED:
                if (action == ExtractEncryptionActionType.Decrypt) {
                    throw new ExtractEncryptionApiException(
                            ExtractApiErrorCode.TRIED_TO_DECRYPT_ON_SITE_WITH_ENFORCED_ENCRYPTION,
                            String.format("Extract encryption is enforced on site %s", site.getName()));
                }
                break;
            case DISABLED:
                if (action == ExtractEncryptionActionType.Rekey) {
                    throw new ExtractEncryptionApiException(
                            ExtractApiErrorCode.TRIED_TO_REKEY_SITE_WITH_DISABLED_ENCRYPTION,
                            String.format("Extract encryption is disabled on site %s", site.getName()));
                } else if (action == ExtractEncryptionActionType.Encrypt) {
                    throw new ExtractEncryptionApiException(
                            ExtractApiErrorCode.TRIED_TO_ENCRYPT_ON_SITE_WITH_DISABLED_ENCRYPTION,
                            String.format("Extract encryption is disabled on site %s", site.getName()));
                }
                break;
            // no explicit handling required for ENABLED
        }

        // Encrypt and Decrypt share one path that differs only in audit call, pending state and
        // job types; Rekey has its own path because it reports the ids it marked.
        switch (action) {
            case Encrypt:
            case Decrypt:
                doEncryptDecryptExtracts(site, authenticatedUser, action);
                break;
            case Rekey:
                doRekeyExtracts(site, authenticatedUser);
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Queues the extract encryption maintenance job, which finds workbooks and data sources in a pending
     * encryption state and queues the matching encrypt/decrypt/rekey jobs for them.
     */
    private void queueExtractEncryptionMaintenanceJob() {
        // Called after ENFORCED and DISABLED mode changes and after site imports; the ENABLED mode
        // change and explicit actions never call it.
        S_LOGGER.info("queueing extract encryption maintenance job to find and queue encrypt/decrypt/rekey job for " +
                "workbooks and data sources in pending state");

        // Checking that a similar job does not already exist in the queue is handled by
        // IExtractEncryptionMaintenanceService#addTaskToBackgroundJobQueue.
        if (m_extractEncryptionMaintenanceService.addTaskToBackgroundJobQueue()) {
            // A false return means a maintenance job was already queued; that job will also find
            // the items just marked, so nothing else needs to be done here.
            S_LOGGER.info("added extract encryption maintenance job to the background job queue");
        } else {
            S_LOGGER.info("skipped adding extract encryption maintenance job to the background job queue as it was " +
                    "already present in the queue");
        }
    }

}
