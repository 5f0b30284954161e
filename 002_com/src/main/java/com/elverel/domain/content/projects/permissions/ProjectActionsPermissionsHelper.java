/*
 * Decides, for one project, which content actions a user may perform and which actions are
 * switched on at all. After injection, a map from ContentAction to an inner check object is
 * filled. Each check pairs a permission test, isAllowed, which receives the user and their
 * capabilities on the project, with a configuration or state test, isEnabled. canPerformAction and
 * isActionEnabled each look up a single check, while getActionsMap runs every registered check and
 * combines both tests. Several checks reload the project through the project service, acting as
 * the site's service process user, to obtain a second owner ID.
 */
package com.elverel.domain.content.projects.permissions;

import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.content.BaseActionsPermissionsHelper;
import com.elverel.domain.content.CapabilityChecks;
import com.elverel.domain.content.ChangeOwnerSetting;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.SetOwnerCheck;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.projects.entity.Project;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Helper class that handles location/permissions for Project specific actions.
 */
@Component
public class ProjectActionsPermissionsHelper extends BaseActionsPermissionsHelper {

    /**
     * The owner-change check reads this configuration to find the current ChangeOwnerSetting.
     */
    private final IAppConfig m_appConfig;

    /**
     * This field is injected after construction, and only the checks use it, when they are invoked
     * through the public methods.
     */
    @Autowired
    IProjectService m_projectService;

    @Autowired
    public ProjectActionsPermissionsHelper(IAppConfig appConfig,
                                           IAuthorizationService authorizationService,
                                           IFeatureActivationService featureActivationService,
                                           @Lazy ILocationService locationService) {

        super(authorizationService, featureActivationService, locationService);
        m_appConfig = appConfig;
    }


    /**
     * This nested contract shadows the package-level IProjectActionPermissionsCheck inside this
     * class. Its isEnabled takes only the project and reaches configuration through the helper's
     * fields.
     */
    interface IProjectActionPermissionsCheck
    {
        boolean isAllowed(IAuthenticatedUser user, Map<Cap, IPermission.EffectivePermissionReason> capabilitiesMap, Project project);

        boolean isEnabled(Project project);
    }

    /**
     * Filled once, by initializeActionPermissionCheckers. For an action with no entry, get returns
     * null, so canPerformAction and isActionEnabled throw NullPointerException for that action.
     */
    private Map<ContentAction, IProjectActionPermissionsCheck> m_actionPermissionCheckers = Maps.newHashMap();

    @PostConstruct
    public void initializeActionPermissionCheckers()
    {
        m_actionPermissionCheckers.put(ContentAction.DELETE, new ProjectDeleteCheck());
        m_actionPermissionCheckers.put(ContentAction.CHANGE_PERMISSIONS, new ProjectSetPermissionsChecks());
        m_actionPermissionCheckers.put(ContentAction.CHANGE_OWNER, new ProjectSetOwnerCheck());
        m_actionPermissionCheckers.put(ContentAction.CHANGE_PROJECT, new ProjectSetProjectCheck());
        // Description, name and project creation each receive their own list holding
        // project_leader and inherited_project_leader, which goes to the CapabilityChecks base.
        m_actionPermissionCheckers.put(ContentAction.CHANGE_DESCRIPTION, new ProjectSetDescriptionCheck(Arrays.asList(Cap.project_leader, Cap.inherited_project_leader)));
        m_actionPermissionCheckers.put(ContentAction.CHANGE_NAME, new ProjectSetNameCheck(Arrays.asList(Cap.project_leader, Cap.inherited_project_leader)));
        m_actionPermissionCheckers.put(ContentAction.CREATE_PROJECT, new ProjectCreateProjectCheck(Arrays.asList(Cap.project_leader, Cap.inherited_project_leader)));
    }

    /**
     * Test if the given user can perform the given action on the given project.
     * @param action
     * @param user
     * @param project
     * @return true if the user is allowed to perform the action on the given project.
     */
    public boolean canPerformAction(ContentAction action, IAuthenticatedUser user, Project project)
    {
        // Service Process User has permission for everything.
        if (user.isServiceProcessUser())
        {
            // Returns before any capability lookup. This public path only ever tests isAllowed,
            // never isEnabled, so callers that need the configuration test use isActionEnabled as
            // well.
            return true;
        }

        // Capabilities are resolved once for the project ID and handed to the check, which may or
        // may not use them.
        Map<Cap, IPermission.EffectivePermissionReason> capabilitiesMap = getUserCapabilities(user, project.getId(), AuthorizableType.PROJECT);

        return canPerformAction(action, user, capabilitiesMap, project);
    }

    /**
     * Test if the given user with their given capabilities can perform the given action on the given project.
     * @param action
     * @param user
     * @param capabilitiesMap map of the users capabilities associated with the project.
     * @param project
     * @return true if the user is allowed to perform the action on the given project.
     */
    private boolean canPerformAction(ContentAction action, IAuthenticatedUser user, Map<Cap, IPermission.EffectivePermissionReason> capabilitiesMap, Project project)
    {
        return m_actionPermissionCheckers.get(action).isAllowed(user, capabilitiesMap, project);
    }

    /**
     * Test if the given action is enabled for the given project.
     * does not require a user.
     * @param action
     * @param project
     * @return true if the action is enabled with the current configuration on the server.
     */
    public boolean isActionEnabled(ContentAction action, Project project)
    {
        // Only the configuration or state test runs here, with no user or capability lookup.
        return m_actionPermissionCheckers.get(action).isEnabled(project);
    }

    /**
     * Constructs a map of all actions and the Boolean values associated with the permission "can this user perform
     * the action on this object"
     * @param user
     * @param project
     * @return the action permissions map
     */
    public Map<ContentAction, Boolean> getActionsMap(IAuthenticatedUser user, Project project)
    {
        // One capability lookup serves every registered check. Unlike canPerformAction, there is
        // no service-process-user shortcut here.
        Map<Cap, IPermission.EffectivePermissionReason> capabilitiesMap = getUserCapabilities(user, project.getId(), AuthorizableType.PROJECT);

        Map<ContentAction, Boolean> actions = Maps.newHashMap();
        for (Map.Entry<ContentAction, IProjectActionPermissionsCheck> entry : m_actionPermissionCheckers.entrySet())
        {
            // An action is true only when it is both permitted and enabled, and && skips isEnabled
            // once isAllowed fails. For example, a site admin on the default project gets
            // CHANGE_NAME false: the name check's isAllowed accepts site admins, but its isEnabled
            // rejects the default project.
            actions.put(entry.getKey(), entry.getValue().isAllowed(user, capabilitiesMap, project) && entry.getValue().isEnabled(project));
        }

        // SHARE has no entry in the registry and is always reported true. Asking canPerformAction
        // or isActionEnabled about it would hit the missing entry.
        actions.put(ContentAction.SHARE, true);

        return actions;
    }

    /* CONCRETE CHECKS */

    /**
     * Can Delete check.
     */
    class ProjectDeleteCheck implements IProjectActionPermissionsCheck
    {
        @Override
        public boolean isEnabled(Project projectModel) {
            // Wraps the entity in the domain Project to reach isDefaultProject, so deletion is
            // disabled only for the default project.
            IProject project = new com.elverel.domain.content.projects.Project(projectModel);
            return !project.isDefaultProject();
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user, Map<Cap, IPermission.EffectivePermissionReason> capMap, Project project) {
            int siteId = project.getSiteId();
            // Reloads the project as the site's service process user rather than as the caller.
            // Both the entity's owner ID and the reloaded owner ID go to the base owner/leader
            // check.
            IProject iProject = m_projectService.findBySiteIdAndId(m_authorizationService.getAuthenticatedServiceProcessUser(siteId), siteId, project.getId());
            // All three tests must pass: the base admin, owner or inherited project leader check;
            // a site role that allows publish; and a project that is not system controlled.
            return checkAdminOwnerOrInheritedProjectLeader(user, project.getOwnerId(), iProject.getOwnerId(), project.getProjectId(), siteId)
                    && m_authorizationService.userSiteRoleAllowsCapability(user, Cap.publish)
                    && !project.isSystemControlled();
        }
    }

    /**
     * Can Set Permissions check.
     */
    class ProjectSetPermissionsChecks implements IProjectActionPermissionsCheck
    {
        @Override
        public boolean isEnabled(Project project) {
            return true;
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user, Map<Cap, IPermission.EffectivePermissionReason> capabilitiesMap, Project project) {
            // Requires effective ownership of the project plus the right to query other users. The
            // capability map is not consulted.
            return m_authorizationService.isEffectiveOwner(user, AuthorizableType.PROJECT, project.getId())
                    && m_authorizationService.canUserQueryOtherUsers(user);
        }
    }

    class ProjectSetOwnerCheck extends SetOwnerCheck implements IProjectActionPermissionsCheck
    {
        public ProjectSetOwnerCheck()
        {
            // Passes the outer helper's authorization service to the SetOwnerCheck base.
            super(ProjectActionsPermissionsHelper.this.m_authorizationService);
        }

        @Override
        public boolean isEnabled(Project project) {
            // Enabled unless the owner-change setting is NotEnabled.
            return getChangeOwnerSetting(m_appConfig) != ChangeOwnerSetting.NotEnabled;
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user, Map<Cap, IPermission.EffectivePermissionReason> capMap, Project project) {
            // Checked first, so a user who cannot query other users is refused whatever the
            // setting.
            if (!ProjectActionsPermissionsHelper.this.m_authorizationService.canUserQueryOtherUsers(user))
            {
                return false;
            }

            // The setting is read again instead of relying on isEnabled, so isAllowed alone
            // returns false when owner change is off, falling through to the final return.
            ChangeOwnerSetting changeOwnerSetting = getChangeOwnerSetting(m_appConfig);
            if (changeOwnerSetting == ChangeOwnerSetting.AdminsOnly)
            {
                return ProjectActionsPermissionsHelper.this.isContentAdminOrSystemAdmin(user, project.getSiteId());
            }
            else if (changeOwnerSetting == ChangeOwnerSetting.AdminsAndOwners)
            {
                // Under AdminsAndOwners, the project's current owner qualifies as well as admins.
                return ProjectActionsPermissionsHelper.this.isAdminOrResourceOwner(user, project.getOwnerId(), project.getSiteId());
            }

            // changeOwnerSetting == ChangeOwnerSetting.NotEnabled
            return false;
        }
    }

    /**
     * Can set project check.
     */
    class ProjectSetProjectCheck implements IProjectActionPermissionsCheck
    {
        @Override
        public boolean isEnabled(Project project) {
            // isAllowed repeats this test, so a canPerformAction call, which never consults
            // isEnabled, also refuses system-controlled projects.
            return !project.isSystemControlled();
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user, Map<Cap, IPermission.EffectivePermissionReason> capMap, Project project) {
            int siteId = project.getSiteId();
            // Same service-process reload as the delete check, supplying the second owner ID.
            IProject iProject = m_projectService.findBySiteIdAndId(m_authorizationService.getAuthenticatedServiceProcessUser(siteId), siteId, project.getId());
            return checkAdminOwnerOrInheritedProjectLeader(user, project.getOwnerId(), iProject.getOwnerId(), project.getProjectId(), siteId)
                    && !project.isSystemControlled();
        }
    }

    /**
     * Can set description check: site admins, the owner, or users holding one of the given capabilities.
     */
    class ProjectSetDescriptionCheck extends CapabilityChecks implements IProjectActionPermissionsCheck
    {
        ProjectSetDescriptionCheck(List<Cap> capababilities)
        {
            // The capability list goes to the CapabilityChecks base, whose one-argument isAllowed
            // is used below.
            super(capababilities, ProjectActionsPermissionsHelper.this.m_authorizationService);
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user, Map<Cap, IPermission.EffectivePermissionReason> capMap, Project project) {
            // Three alternatives are tried in order: site admin, owner by user ID, then the base
            // class's test of capMap against the capability list. A user who is neither admin nor
            // owner passes only if that base test accepts the map.
            return user.isSiteAdmin() ||
                    user.getUserId() == project.getOwnerId() ||
                    isAllowed(capMap);
        }

        @Override
        public boolean isEnabled(Project project) {
            // Always enabled; the permission test alone decides.
            return true;
        }
    }

    /**
     * Can set name check: same rules as the description check, but disabled for the default project.
     */
    class ProjectSetNameCheck extends ProjectSetDescriptionCheck implements IProjectActionPermissionsCheck
    {
        ProjectSetNameCheck(List<Cap> capababilities)
        {
            // Inherits the description check's isAllowed unchanged, so the same users qualify.
            super(capababilities);
        }

        @Override
        public boolean isEnabled(Project projectModel) {
            // Same default-project test as the delete check, so renaming is disabled only for the
            // default project.
            IProject project = new com.elverel.domain.content.projects.Project(projectModel);
            return !project.isDefaultProject();
        }
    }

    class ProjectCreateProjectCheck extends CapabilityChecks implements IProjectActionPermissionsCheck
    {
        /**
         * The capability list reaches the base class, but isAllowed below decides from the
         * owner/leader check alone.
         */
        ProjectCreateProjectCheck(List<Cap> capababilities) {
            super(capababilities, ProjectActionsPermissionsHelper.this.m_authorizationService);
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user, Map<Cap, IPermission.EffectivePermissionReason> capMap, Project project) {
            int siteId = project.getSiteId();
            // Reloads the project as the service process user, as the delete and move checks do.
            IProject iProject = ProjectActionsPermissionsHelper.this.m_projectService.findBySiteIdAndId(ProjectActionsPermissionsHelper.this.m_authorizationService.getAuthenticatedServiceProcessUser(siteId), siteId, project.getId());
            // Uses checkAdminOwnerOrProjectLeader, not the inherited-leader variant that the
            // delete and move checks call.
            return ProjectActionsPermissionsHelper.this.checkAdminOwnerOrProjectLeader(user, project.getOwnerId(), iProject.getOwnerId(), project.getProjectId(), siteId);
        }

        @Override
        public boolean isEnabled(Project project) {
            // Always enabled, so only isAllowed governs project creation.
            return true;
        }
    }
}
