package com.elverel.domain.content.flows.drafts;

import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.flows.FlowConnection;
import com.elverel.domain.content.flows.FlowKeychainHelper;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.util.UrlBuilder;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.HistoricalEventType;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class FlowDraftService implements IFlowDraftService, IContentProvider, IContentPermissionProvider
{
    private static final Logger LOGGER;
    private final FlowDraftParamValidator m_flowDraftParamValidator;
    private final FlowDraftManager m_flowDraftManager;
    private final IAuthorizationService m_authorizationService;
    private final ISiteService m_siteService;
    private final UrlBuilder m_urlBuilder;
    private final FlowKeychainHelper m_flowKeychainHelper;
    private final FlowDraftPermissionsManager m_flowDraftPermissionsManager;
    private final ILocalizedStrings m_localizedStrings;

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IFlowDraft renameDraft(final IAuthenticatedUser user, final String draftLuid, final String newName)
    {
                
        // The validator returns the draft to rename, so validation always happens before the
        // rename.
        return (FlowDraftEntity) this.m_flowDraftManager.renameDraft(user, this.m_flowDraftParamValidator.verifyCanRenameDraft(user, draftLuid, newName), newName);
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int decoupleDraftsFromFlow(final IAuthenticatedUser user, final int flowId, final String flowName, final int projectId)
    {
                
        final List<IFlowDraft> decoupledDrafts = this.m_flowDraftManager.decoupleDraftsFromFlow(user, flowId, flowName, projectId);
        // Only the number of decoupled drafts is returned.
        return decoupledDrafts.size();
    }

    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Optional<IFlowDraft> getDraftByUserAndFlowId(final IAuthenticatedUser user, final int flowId)
    {
                
        return this.m_flowDraftManager.findDraftByUserAndFlowId(user, flowId);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<Integer> getUnparentedFlowDraftIdsForProjects(final IAuthenticatedUser user, final Collection<Integer> projectIds, final int startId, final int maxItems)
    {
                
        return this.m_flowDraftManager.getUnparentedFlowDraftIdsForProjects(user, projectIds, startId, maxItems);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int getAllFlowDraftsCount(final IAuthenticatedUser user)
    {
                
        return this.m_flowDraftManager.getAllFlowDraftsCount(user);
    }

    public List<Integer> getFlowDraftIdsOwnedByUserIdsForIndexing(final IAuthenticatedUser user, final Collection<Integer> userIds, final int startId, final int maxItems)
    {
        // When the feature flag is off, no query is made and an empty list is returned. Unlike its
        // neighbours, this method is not transactional.
        if (!this.isMaestroFlowEditingV1Enabled())
        {
            FlowDraftService.LOGGER.info("MaestroFlowEditingV1 feature flag disabled, returning empty list of draft ids.");
            return Collections.emptyList();
        }
        return this.m_flowDraftManager.getFlowDraftIdsForUsers(user, userIds, startId, maxItems);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Set<Integer> getAllNonVirtualDraftOwnerIdsForFlow(final IAuthenticatedUser svcProcessUser, final int flowId)
    {
                
        return this.m_flowDraftManager.getAllNonVirtualDraftOwnerIdsForFlow(svcProcessUser, flowId);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int getFlowDraftsCountForProjects(final IAuthenticatedUser user, final Collection<Integer> projectIds)
    {
                
        return this.m_flowDraftManager.getFlowDraftsCountForProjects(user, projectIds);
    }

        
    public String getAbsoluteFlowUrl(final IAuthenticatedUser user, final IFlow flow)
    {
        // The URL is built against the requesting user's site, not one taken from the flow.
        final ISite site = this.m_siteService.getSite(user);
        return this.m_urlBuilder.createAbsoluteFlowUrl(site, flow);
    }

        
    public List<FlowConnection> getFlowConnectionKeychains(final IAuthenticatedUser user, final List<FlowConnection> connections)
    {
        // Keychains are read as the service process user of the caller's site. The caller's own id
        // is passed separately.
        final IAuthenticatedUser svcProcessUser = this.m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        final int userId = user.getUserId();
        return this.m_flowKeychainHelper.getConnectionMapForFlowDraft(svcProcessUser, connections, userId);
    }

        
    public FlowConnection getFlowKeychainConnection(final IAuthenticatedUser user, final Integer keychainId)
    {
        return this.m_flowKeychainHelper.getKeychainAttrs(user, keychainId);
    }

        
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void moveFlowDraft(final IAuthenticatedUser user, final int flowDraftId, final int projectId)
    {
                
        // The draft is loaded with the MOVE action first because the validator needs the entity to
        // check the target project before the move.
        final FlowDraftEntity flowDraft = this.m_flowDraftManager.tryGetFlowDraft(user, flowDraftId, FlowDraftAction.MOVE);
        this.m_flowDraftParamValidator.verifyCanMoveFlowDraft(flowDraft, projectId);
        this.m_flowDraftManager.moveDraft(user, flowDraft, projectId);
    }

        
    /**
     * Returns an all-false map instead of throwing when the draft can't be read or flow editing is
     * off. The web-editing check sits outside the try, so its failure still propagates to the
     * caller.
     */
    public Map<ContentAction, Boolean> getFlowDraftActions(final IAuthenticatedUser user, final int flowDraftId)
    {
        this.verifyWebEditingEnabled(user);
        final FlowDraftEntity flowDraft;
        try
        {
            flowDraft = this.m_flowDraftManager.tryGetFlowDraft(user, flowDraftId, FlowDraftAction.READ);
            if (!this.isEditingFlowsEnabled(user))
            {
                // Maps every flow content action to false. Collectors.toMap throws
                // IllegalStateException if the action list holds a duplicate.
                return this.m_flowDraftPermissionsManager.getAllContentActionsForFlows().stream().collect(Collectors.toMap(action -> action, action -> false));
            }
        }
        catch (final PermissionDeniedException e2)
        {
            return this.m_flowDraftPermissionsManager.getAllContentActionsForFlows().stream().collect(Collectors.toMap(action -> action, action -> false));
        }
        // Runs only once read access is confirmed and editing is enabled, so the validator always
        // gets a loaded draft.
        this.m_flowDraftParamValidator.verifyCanGetFlowDraftActions(flowDraft);
        // Extract encryption actions are only offered when both encryption features are enabled
        return this.m_flowDraftPermissionsManager.getFlowDraftActions(user, flowDraft).entrySet().stream().filter(e -> !e.getKey().equals(ContentAction.ENCRYPT_EXTRACTS) && !e.getKey().equals(ContentAction.DECRYPT_EXTRACTS) || (this.isFlowDraftsEAREnabled() && this.isExtractEncryptionEnabled())).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private void auditExtractEncryptionSuccess(final int flowDraftId, final int eventTypeId, final String detail)
    {
        this.m_flowDraftManager.auditExtractEncryptionSuccess(flowDraftId, eventTypeId, detail);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRES_NEW)
    private void auditExtractEncryptionFailure(final int flowDraftId, final int eventTypeId, final RuntimeException e)
    {
        this.m_flowDraftManager.auditExtractEncryptionFailure(flowDraftId, eventTypeId, e);
    }

    /**
     * The feature flag is checked before web editing, so a disabled flag wins over any user-level
     * failure.
     */
    public void rekeyFlowDraft(final IAuthenticatedUser user, final int flowDraftId)
    {
        this.checkFlowDraftsEARFlag();
        this.verifyWebEditingEnabled(user);
        FlowDraftService.LOGGER.info("Rekeying flow draft. Draft ID = {}; User ID = {}", (Object)flowDraftId, (Object)user.getUserId());
        try
        {
            // An audit event is written only when the rekey reports true; a false result writes no
            // audit record and logs nothing beyond the start message.
            if (this.m_flowDraftManager.rekeyFlowDraftExtracts(user, flowDraftId, ExtractEncryptionState.Encrypted))
            {
                // The audit detail is localized with the server's default locale, not the user's.
                final String detail = this.m_localizedStrings.get("extracts.status.finished.rekey.flowdraft", new LanguageCode(Locale.getDefault()), flowDraftId);
                this.auditExtractEncryptionSuccess(flowDraftId, HistoricalEventType.REKEY_FLOW_DRAFT_EXTRACTS.id, detail);
            }
        }
        catch (final RuntimeException e)
        {
            // The exception is the extra last array element beyond the two placeholders, so SLF4J
            // logs it as the throwable with its stack trace.
            FlowDraftService.LOGGER.debug("Rekey failed. Draft ID = {}; User ID = {}", new Object[] { flowDraftId, user.getUserId(), e });
            // The failure is audited before rethrowing, so the caller still receives the original
            // exception.
            this.auditExtractEncryptionFailure(flowDraftId, HistoricalEventType.REKEY_FLOW_DRAFT_EXTRACTS.id, e);
            throw e;
        }
    }
}
