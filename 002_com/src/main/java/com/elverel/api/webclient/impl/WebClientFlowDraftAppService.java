/*
 * Serves the web client's flow draft operations: it returns one draft's details and its available
 * actions, renames a draft, and deletes, moves or applies extract encryption actions to lists of
 * drafts. Each remoted method receives the authenticated user and string payload values, turns
 * single ids into ints with UtilMethods.fromString where the callee needs them, and hands the work
 * to injected services. List operations run each id through ForEachTargetById.execute, which
 * produces a BatchedVoidActionResultViewModel for the caller. The class holds no mutable state;
 * its only fields are the injected services and a logger.
 */
package com.elverel.api.webclient.impl;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.webclient.util.ContentActionsHelper;
import com.elverel.api.webclient.util.ForEachTargetById;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;
import com.elverel.api.webclient.viewmodels.DetailedFlowDraftViewModel;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.admin.IAdminService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.extracts.ExtractApiErrorCode;
import com.elverel.domain.content.extracts.IExtractEncryptionApiService;
import com.elverel.domain.content.extracts.exceptions.ExtractEncryptionApiException;
import com.elverel.domain.content.flows.drafts.IFlowDraft;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/** App service in support of Flow Web Authoring. */
@ApiRegistry(teamAlias = "dm-tower")
@WebClientApiMethodCollection
@ConditionalOnAppConfiguration(key = "features.MaestroFlowEditingServerV1")
public class WebClientFlowDraftAppService
{
    /**
     * Constructor.
     *
     * @param draftService         Service for performing operations on flow drafts.
     * @param siteService          Site manager service.
     * @param extractApiService    Service for extract encryption.
     * @param authorizationService Service for authorization.
     * @param adminService         Service for server administration settings.
     */
    @Autowired
    public WebClientFlowDraftAppService(IFlowDraftService draftService, ISiteService siteService,
                                        IExtractEncryptionApiService extractApiService,
                                        IAuthorizationService authorizationService, IAdminService adminService)
    {
        // These final fields are assigned only here, so every remoted method works with the
        // service instances Spring injected at construction.
        m_flowDraftService = draftService;
        m_siteService = siteService;
        m_extractApiService = extractApiService;
        m_authorizationService = authorizationService;
        m_adminService = adminService;
    }

    /** Applies the given extract encryption action to each identified flow draft. */
    @ApiRegistry(teamAlias = "prep-integrationstation", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = { "Flow Web Authoring" })
    @RemotedMethod(featureFlag = "FlowDraftsEaR")
    @Instrumented("api.webClient.performExtractEncryptionActionOnFlowDrafts")
    public BatchedVoidActionResultViewModel performExtractEncryptionActionOnFlowDrafts(
         IAuthenticatedUser user, @PayloadParameter("ids") List<String> ids, @PayloadParameter("type") String type)
    {
        // The server-wide setting is checked before the type is converted or any id is visited, so
        // when encryption is off the whole request fails with one exception instead of producing
        // per-id results.
        if (!m_adminService.isExtractEncryptionEnabled()) {
            throw new ExtractEncryptionApiException(ExtractApiErrorCode.EXTRACT_ENCRYPTION_IS_DISABLED_ON_SERVER);
        }

        // The type string is converted once, before the loop, and the same ContentAction is
        // applied to every id in the list.
        ContentAction action = WebClientAppUtils.extractEncryptionContentActionFromString(type);
        // Ids reach the extract service as the original strings; unlike the single-draft methods,
        // no int parsing happens here.
        return ForEachTargetById
            .execute(id -> m_extractApiService.performExtractEncryptionActionOnFlowDraft(id, action, user), ids);
    }

    /** Returns details for the identified flow draft. */
    @ApiRegistry(
        teamAlias = "prep-integrationstation", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST, dependencies = { "Solr" }, supports = { "Flow Web Authoring" }
    )
    @RemotedMethod
    @Instrumented("api.webClient.getFlowDraft")
    public DetailedFlowDraftViewModel getFlowDraft(
        IAuthenticatedUser user, @PayloadParameter(value = "id", required = true) String id
    )
    {
        int draftId = UtilMethods.fromString(id);
        IFlowDraft draft = m_flowDraftService.getDraftById(user, draftId);
        // The site comes from the caller's own site id, not from the draft, and only its prefix is
        // passed on to the view model.
        ISite site = m_siteService.getSite(user, user.getSiteId());
        return new DetailedFlowDraftViewModel(draft, site.getPrefix());
    }

    /** Returns the set of actions applicable to the identified flow draft. */
    @ApiRegistry(teamAlias = "prep-integrationstation", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = { "Flow Web Authoring" })
    @RemotedMethod
    @Instrumented("api.webClient.getFlowDraftActions")
    public Map<String, Boolean> getFlowDraftActions(IAuthenticatedUser user, @PayloadParameter("id") String id)
    {
        int flowDraftId = UtilMethods.fromString(id);
        // The map holds the draft service's view of which actions apply to this draft, keyed by
        // ContentAction.
        Map<ContentAction, Boolean> actions = m_flowDraftService.getFlowDraftActions(user, flowDraftId);
        // Availability is updated on behalf of a service process user for the caller's site rather
        // than the caller, so this step does not depend on the caller's own rights.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user
                                                                                                              .getSiteId());
        // The extract service receives the map itself and its return value is ignored, so any
        // change it makes reaches the response only through that map; it must therefore run after
        // the lookup and before the conversion below.
        m_extractApiService.updateFlowDraftActionAvailability(flowDraftId, actions, serviceProcessUser);
        // Keys become strings through ContentActionsHelper while values are kept, so an entry of
        // an action mapped to true becomes that action's string name mapped to true.
        // Collectors.toMap throws IllegalStateException if two actions yield the same string and
        // NullPointerException on a null value.
        return actions.entrySet().stream().collect(Collectors.<
            Map.Entry<ContentAction, Boolean>, String, Boolean>toMap
                                                       (entry -> ContentActionsHelper
                                                           .getContentActionString(entry.getKey()), Map.Entry::getValue));
    }

    /** Moves the identified flow drafts to the target project. */
    @ApiRegistry(teamAlias = "prep-integrationstation", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = { "Flow Web Authoring" })
    @RemotedMethod
    @Instrumented("api.webClient.MoveFlowDraftsToProject")
    public BatchedVoidActionResultViewModel moveFlowDraftsToProject(IAuthenticatedUser user,
        @PayloadParameter(value = "projectId", required = true) String projectId,
        @PayloadParameter(value = "ids", required = true) List<String> ids)
    {
        // The project id is parsed once, outside the per-id loop, so a bad project id fails the
        // request before any draft is moved.
        int destProjectId = UtilMethods.fromString(projectId);
        // Each draft id is passed to moveFlowDraft as a string, and all of them share the one
        // parsed destination.
        return ForEachTargetById.execute(id -> m_flowDraftService.moveFlowDraft(user, id, destProjectId), ids);
    }

    /** Deletes the identified drafts. */
    @ApiRegistry(teamAlias = "prep-integrationstation", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = { "Flow Web Authoring" })
    @RemotedMethod
    @Instrumented("api.webClient.deleteFlowDrafts")
    public BatchedVoidActionResultViewModel deleteFlowDrafts(
        IAuthenticatedUser user, @PayloadParameter(value = "ids", required = true) List<String> ids
    ) { return ForEachTargetById.execute(id -> m_flowDraftService.deleteDraftById(user, id), ids); }

    /** Sets the name of the draft having the given identifier. */
    @ApiRegistry(teamAlias = "prep-integrationstation", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
        latencyProfile = ApiRegistry.LatencyProfile.FAST, supports = { "Flow Web Authoring" })
    @RemotedMethod
    @Instrumented("api.webClient.setFlowDraftName")
    public void setFlowDraftName(IAuthenticatedUser user, @PayloadParameter(value = "id", required = true) String id,
        @PayloadParameter(value = "name", required = true) String name)
    {
        // Renaming works by LUID, so the numeric id is first resolved by loading the draft;
        // whatever getDraftById does for an unknown or inaccessible draft happens before
        // renameDraft is reached.
        int flowDraftId = UtilMethods.fromString(id);
        String draftLuid = m_flowDraftService.getDraftById(user, flowDraftId).getLuid();
        // The same user is passed to both the lookup and the rename, so both calls act with the
        // caller's identity.
        m_flowDraftService.renameDraft(user, draftLuid, name);
    }

    private final Logger m_logger = LoggerFactory.getLogger(WebClientFlowDraftAppService.class);
    private final IFlowDraftService m_flowDraftService;
    private final ISiteService m_siteService;
    private final IExtractEncryptionApiService m_extractApiService;
    private final IAuthorizationService m_authorizationService;
    private final IAdminService m_adminService;
}
