/*
 * Decides whether an authenticated user may act on flow drafts, throwing PermissionDeniedException
 * when not. Service process users pass nearly every check, and system and site admins pass many.
 * Drafts tied to a flow also require web authoring capability on that flow. Otherwise access
 * depends on being the draft owner or a leader of the relevant project. getFlowDraftActions turns
 * the same roles into a true/false map over all flow content actions. The remaining methods
 * delegate cache updates and permission-set queries to the authorization service.
 */
package com.elverel.domain.content.flows.drafts;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Sets;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.PermissionSetParams;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;
import com.elverel.domain.content.flows.permissions.FlowActionsPermissionsHelper;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FlowDraftPermissionsManager {
    private IAuthorizationService m_authorizationService;
    private IFlowService m_flowService;
    private IProjectService m_projectService;
    private FlowActionsPermissionsHelper m_flowActionsPermissionsHelper;

    /**
     * Full action set for the draft owner; the two sets below are derived from it.
     */
    @VisibleForTesting
    static final Set<ContentAction> OWNER_ACTIONS = Sets.newHashSet(
            ContentAction.WEB_EDIT_FLOW, ContentAction.DELETE, ContentAction.DOWNLOAD, ContentAction.CHANGE_PROJECT,
            ContentAction.CHANGE_NAME, ContentAction.ENCRYPT_EXTRACTS, ContentAction.DECRYPT_EXTRACTS);
    /**
     * Guava Sets.difference gives a live view of OWNER_ACTIONS, leaving DELETE, CHANGE_PROJECT,
     * CHANGE_NAME, ENCRYPT_EXTRACTS and DECRYPT_EXTRACTS for admins who do not own the draft.
     */
    @VisibleForTesting
    static final Set<ContentAction> NON_OWNER_ADMIN_ACTIONS = Sets.difference(
            OWNER_ACTIONS, Sets.newHashSet(ContentAction.WEB_EDIT_FLOW, ContentAction.DOWNLOAD));
    /**
     * Also removes the extract encryption actions, so a non-owner project leader gets only DELETE,
     * CHANGE_PROJECT and CHANGE_NAME.
     */
    @VisibleForTesting
    static final Set<ContentAction> NON_OWNER_PROJECT_LEADER_ACTIONS = Sets.difference(
            NON_OWNER_ADMIN_ACTIONS, Sets.newHashSet(ContentAction.ENCRYPT_EXTRACTS, ContentAction.DECRYPT_EXTRACTS));

    @Autowired
    public FlowDraftPermissionsManager(IAuthorizationService authorizationService,
                                       IFlowService flowService,
                                       IProjectService projectService,
                                       FlowActionsPermissionsHelper flowActionsPermissionsHelper) {
        m_authorizationService = authorizationService;
        m_flowService = flowService;
        m_projectService = projectService;
        m_flowActionsPermissionsHelper = flowActionsPermissionsHelper;
    }

    void verifyUserIsServiceProcessUserOrAdmin(IAuthenticatedUser authenticatedUser) {
        IUser user = authenticatedUser.getUser();
        // The site compared is the user's own site, so the site-admin part passes for any site
        // admin.
        if (!isServiceProcessUserOrSystemAdmin(user) && !isSiteAdmin(user, user.getSiteId())) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getId() + " is not a service process user or admin.");
        }
    }

    void verifyUserIsServiceProcessUserOrSystemAdmin(IAuthenticatedUser authenticatedUser) {
        IUser user = authenticatedUser.getUser();
        if (!isServiceProcessUserOrSystemAdmin(user)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getId() + " is not a service process user or system admin.");
        }
    }

    void verifyUserIsServiceProcessUser(IAuthenticatedUser authenticatedUser) {
        IUser user = authenticatedUser.getUser();
        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getId() + " is not a service process user.");
        }
    }

    /**
     * Service process users and system admins may query any sites.
     */
    void verifyIsMemberOfSitesOrServiceProcessUser(IAuthenticatedUser authenticatedUser,
                                                   Set<Integer> siteIds) {
        IUser user = authenticatedUser.getUser();
        if (isServiceProcessUserOrSystemAdmin(user)) {
            return;
        }

        // Anyone else passes only when the request names exactly their own site; e.g. {5} passes
        // for a user on site 5, while {5, 6} or an empty set fails.
        if (siteIds.size() == 1 && siteIds.contains(user.getSiteId())) {
            return;
        }

        throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + user.getId() + " does not have permission to view the requested sites.");
    }

    private boolean isServiceProcessUserOrSystemAdmin(IUser user) {
        return user.isServiceProcessUser() || user.isSystemAdmin();
    }

    private boolean isSystemAdmin(IUser user) {
        return user.isSystemAdmin();
    }

    private boolean isSiteAdmin(IUser user, int siteId) {
        return user.isSiteAdmin() && user.getSiteId() == siteId;
    }

    private boolean isServiceProcessUser(IUser user) {
        return user.isServiceProcessUser();
    }

    /**
     * Ownership is a plain ID comparison, with no admin or project-leader fallback.
     */
    private boolean isOwnerOfFlowDraft(IUser user, FlowDraftEntity flowDraftEntity) {
        return user.getId() == flowDraftEntity.getOwnerId();
    }

    private void throwDraftPermissionsError(int userId, int draftId, FlowDraftAction action) {
        throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + userId + " does not have permissions to perform action " + action.toString() +
                        " on flow draft " + draftId + ".");
    }

    /**
     * Service process users bypass every check. For drafts tied to a flow, web authoring
     * capability on the flow is checked first, and the action rules below still apply after it.
     */
    void verifyDraftPermissions(IAuthenticatedUser authenticatedUser,
                                FlowDraftEntity flowDraftEntity,
                                FlowDraftAction action) {
        IUser user = authenticatedUser.getUser();

        if (isServiceProcessUser(user)) {
            return;
        }

        if (flowDraftEntity.getFlowId() != null) {
            // System admins pass this step inside verifyContentPermissions; site admins and others
            // need the capability.
            verifyContentPermissions(authenticatedUser, flowDraftEntity.getFlowId(), AuthorizableType.FLOW, Cap.web_authoring_for_flows);
        }

        int userId = user.getId();
        int draftOwnerId = flowDraftEntity.getOwnerId();
        int draftId = flowDraftEntity.getId();
        boolean isContentOwner = userId == draftOwnerId;
        switch (action) {
            case READ:
            case DELETE:
            case MOVE:
            case RENAME:
                // Admins of the draft's own site, and system admins, may perform these actions on
                // any draft.
                if (isSystemAdmin(user) ||
                        isSiteAdmin(user, flowDraftEntity.getSiteId())) {
                    return;
                }

                if (!isContentOwner) {
                    Integer projectId;
                    // The leader check uses the draft's own project when it has no flow, otherwise
                    // the parent project of its flow.
                    if (flowDraftEntity.getFlowId() == null) {
                        projectId = flowDraftEntity.getProjectId();
                    } else {
                        IProject project = m_projectService.getParentProjectForContentItem(
                                authenticatedUser, m_flowService.getFlow(authenticatedUser, flowDraftEntity.getFlowId()));
                        projectId = project.getId();
                    }
                    boolean isProjectLeader = m_authorizationService.userIsProjectLeaderOfProjects(
                            authenticatedUser, List.of(projectId));
                    if (!isProjectLeader) {
                        // throwDraftPermissionsError always throws, so the break below is reached
                        // only when access is allowed.
                        throwDraftPermissionsError(userId, draftId, action);
                    }
                }
                break;
            // Editing and downloading are owner-only; admins and project leaders are refused.
            case WRITE:
            case DOWNLOAD:
                if (!isContentOwner) {
                    throwDraftPermissionsError(userId, draftId, action);
                }
                break;
            case ENCRYPTION_AT_REST:
                // Owner or admin; project leaders are not enough here.
                if (!isContentOwner && !isSystemAdmin(user) && !isSiteAdmin(user, flowDraftEntity.getSiteId())) {
                    throwDraftPermissionsError(userId, draftId, action);
                }
                break;
            // Any other FlowDraftAction is rejected as an unsupported parameter, not as a
            // permission failure.
            default:
                throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                        "Action " + action.toString() + " not supported for flow drafts.");
        }
    }

    /**
     * Single-item check by numeric ID; both service process users and system admins bypass it.
     */
    void verifyContentPermissions(IAuthenticatedUser authenticatedUser,
                                  int contentId, AuthorizableType authType, Cap cap) {
        IUser user = authenticatedUser.getUser();
        if (isServiceProcessUserOrSystemAdmin(authenticatedUser.getUser())) {
            return;
        }
        if (!m_authorizationService.userHasCapabilityForContent(user.getId(), authType, contentId, cap)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + authenticatedUser.getUserId() + " has insufficient permissions to access " +
                            authType.toString() + ".");
        }
    }

    /**
     * Batch check by LUID; unlike the ID overload, only service process users bypass it, so system
     * admins go through the authorization service.
     */
    void verifyContentPermissions(IAuthenticatedUser authenticatedUser,
                                  List<UUID> contentLuids, AuthorizableType authType, Cap cap) {
        if (isServiceProcessUser(authenticatedUser.getUser())) {
            return;
        }
        if (!m_authorizationService.userHasCapabilityForContentsByLuid(
                authenticatedUser, authType, contentLuids, cap)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + authenticatedUser.getUserId() + " has insufficient permissions to access " +
                            authType.toString() + ".");
        }
    }

    Set<ContentAction> getAllContentActionsForFlows() {
        return m_flowActionsPermissionsHelper.getAllContentActionsForFlows();
    }

    /**
     * Roles are tried in order, and the first match sets the allowed set: owner, then service
     * process user or any admin, then project leader. With no match the set stays empty and every
     * action maps to false.
     */
    Map<ContentAction, Boolean> getFlowDraftActions(IAuthenticatedUser authenticatedUser,
                                                    FlowDraftEntity flowDraftEntity) {
        IUser user = authenticatedUser.getUser();
        Set<ContentAction> flowDraftsAllowedActions = new HashSet<>();
        if (isOwnerOfFlowDraft(user, flowDraftEntity)) {
            flowDraftsAllowedActions = OWNER_ACTIONS;
        } else if (isServiceProcessUserOrSystemAdmin(user) ||
                isSiteAdmin(user, flowDraftEntity.getSiteId())) {
            flowDraftsAllowedActions = NON_OWNER_ADMIN_ACTIONS;
        } else {
            // If we are not the owner or an admin, we need to check if we are a project leader
            if (m_authorizationService.userIsProjectLeaderOfProjects(
                    authenticatedUser, List.of(flowDraftEntity.getProjectId()))) {
                flowDraftsAllowedActions = NON_OWNER_PROJECT_LEADER_ACTIONS;
            }
        }

        // The map's keys are all flow content actions; each value says whether that action is in
        // the chosen set. Allowed actions missing from this list do not appear.
        Set<ContentAction> allFlowDraftActions = m_flowActionsPermissionsHelper.getAllContentActionsForFlows();
        return allFlowDraftActions.stream()
                .collect(Collectors.toMap(action -> action, flowDraftsAllowedActions::contains));
    }

    /**
     * The cache update runs as the site's service process user, not as the caller.
     */
    void updatePermissionSetCache(int siteId, int flowDraftId) {
        IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        m_authorizationService.updatePermissionSetCache(
                svcProcessUser, siteId, AuthorizableType.FLOW_DRAFT, flowDraftId);
    }

    /**
     * Delegates with the FLOW_DRAFT type; the returned map comes from the authorization service
     * unchanged.
     */
    Map<Integer, Set<Integer>> getPermissionSetsForFlowDrafts(IAuthenticatedUser authUser,
                                                              Map<Integer, List<PermissionSetParams>> idToPermissionSetClasses) {
        return m_authorizationService.getPermissionSetsForAuthorizables(
                authUser, AuthorizableType.FLOW_DRAFT, idToPermissionSetClasses);
    }
}
