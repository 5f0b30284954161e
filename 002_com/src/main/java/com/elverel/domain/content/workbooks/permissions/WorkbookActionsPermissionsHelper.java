/*
 * Decides which content actions a user may perform on a workbook, and which of those actions are
 * switched on at all. After construction, one check object is registered per action; each check's
 * isEnabled gates the action by configuration or feature flag, and its isAllowed decides for a
 * given user, workbook and site. canPerformAction answers for a single action, letting
 * service-process and system-admin users through at once; getActionsMap evaluates every registered
 * action and requires both gates. The capability map and the site are fetched once per call and
 * shared by the check that runs. The checks are inner classes, so they read the helper's services
 * and configuration directly.
 */
package com.elverel.domain.content.workbooks.permissions;

import com.google.common.collect.Maps;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IPermission.EffectivePermissionReason;
import com.elverel.domain.content.BaseActionsPermissionsHelper;
import com.elverel.domain.content.CapabilityChecks;
import com.elverel.domain.content.ChangeOwnerSetting;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.SetOwnerCheck;
import com.elverel.domain.content.UserVisibilitySensitiveActionChecks;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.permissions.IContentActionsPermissions;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Determines the permissions that a user has for a given Workbook
 *
 */
@Component
public class WorkbookActionsPermissionsHelper extends BaseActionsPermissionsHelper implements IContentActionsPermissions {

    /**
     * Services and configuration read by the inner check classes; the project and location
     * services are also used by the ownership and container rules below.
     */
    private final IAppConfig m_appConfig;
    private final ISiteService m_siteService;
    private final IDatasourceService m_datasourceService;
    private final IWorkbookDao m_workbookDao;
    private final IProjectService m_projectService;
    private final ILocationService m_locationService;
    private final IFeatureActivationService m_featureActivationService;

    /**
     * Maps each action to the one check that decides it and is filled once by
     * initializeActionPermissionCheckers. Callers must pass an action registered there, because
     * isActionEnabled and canPerformAction dereference the lookup result directly and an
     * unregistered action would throw NullPointerException.
     */
    private Map<ContentAction, IWorkbookActionPermissionsCheck> m_actionPermissionCheckers = Maps.newHashMap();

    @Autowired
    public WorkbookActionsPermissionsHelper(IAppConfig appConfig,
                                     IAuthorizationService authorizationService,
                                     ISiteService siteService,
                                     IDatasourceService datasourceService,
                                     IWorkbookDao workbookDao,
                                     @Lazy IProjectService projectService,
                                     @Lazy ILocationService locationService,
                                     IFeatureActivationService featureActivationService) {
        // The authorization, feature activation and location services are also handed to the base
        // class, which supplies the shared helpers such as the personal-space and owner checks
        // used below.
        super(authorizationService, featureActivationService, locationService);

        m_appConfig = appConfig;
        m_siteService = siteService;
        m_datasourceService = datasourceService;
        m_workbookDao = workbookDao;
        m_projectService = projectService;
        m_locationService = locationService;
        m_featureActivationService = featureActivationService;
    }

    /**
     * Runs after injection, once the fields above are set. Each action gets its own check
     * instance, but paired actions (create extracts and extracts to live, encrypt and decrypt,
     * enable and disable acceleration) use the same class and therefore follow the same rule.
     */
    @PostConstruct
    public void initializeActionPermissionCheckers() {
        m_actionPermissionCheckers.put(ContentAction.DELETE, new WorkbookCapabilityChecks(Collections.singletonList(Cap.delete)));
        m_actionPermissionCheckers.put(ContentAction.DOWNLOAD, new WorkbookCapabilityChecks(Collections.singletonList(Cap.export_xml)));
        m_actionPermissionCheckers.put(ContentAction.CHANGE_PERMISSIONS, new WorkbookCapabilityChecks(Collections.singletonList(Cap.change_permissions)));
        m_actionPermissionCheckers.put(ContentAction.CHANGE_OWNER, new WorkbookSetOwnerCheck());
        m_actionPermissionCheckers.put(ContentAction.CHANGE_PROJECT, new WorkbookCapabilityChecks(Collections.singletonList(Cap.change_hierarchy)));
        // Tagging passes read as the workbook capability; WorkbookTaggingActionCheck then also
        // requires the user-level add_tag capability.
        m_actionPermissionCheckers.put(ContentAction.ADD_REMOVE_TAGS, new WorkbookTaggingActionCheck(Collections.singletonList(Cap.read)));
        m_actionPermissionCheckers.put(ContentAction.TOGGLE_DISPLAY_TABS, new WorkbookToggleDisplayTabsActionCheck());
        m_actionPermissionCheckers.put(ContentAction.CHANGE_DESCRIPTION, new WorkbookCapabilityChecks(Collections.singletonList(Cap.write)));
        m_actionPermissionCheckers.put(ContentAction.CHANGE_NAME, new WorkbookCapabilityChecks(Collections.singletonList(Cap.write)));
        m_actionPermissionCheckers.put(ContentAction.LAUNCH_WEB_AUTHORING, new WorkbookLaunchWebAuthoringCheck(Collections.singletonList(Cap.web_authoring)));
        m_actionPermissionCheckers.put(ContentAction.MANAGE_EXTRACT, new WorkbookManageExtractCheck());
        m_actionPermissionCheckers.put(ContentAction.CREATE_EXTRACTS, new WorkbookExtractActionCheck());
        m_actionPermissionCheckers.put(ContentAction.EXTRACTS_TO_LIVE, new WorkbookExtractActionCheck());
        // Version management passes three capabilities (write, read and export_xml) to the
        // capability check, and also requires publish rights on the parent project when there is
        // one.
        m_actionPermissionCheckers.put(ContentAction.VERSION_MANAGEMENT, new WorkbookVersionManagementCheck(Arrays.asList(Cap.write, Cap.read, Cap.export_xml)));
        m_actionPermissionCheckers.put(ContentAction.ENCRYPT_EXTRACTS, new WorkbookExtractEncryptionActionCheck());
        m_actionPermissionCheckers.put(ContentAction.DECRYPT_EXTRACTS, new WorkbookExtractEncryptionActionCheck());
        m_actionPermissionCheckers.put(ContentAction.SEND_EMAIL, new WorkbookSendEmailChecks());
        m_actionPermissionCheckers.put(ContentAction.ENABLE_ACCELERATION, new WorkbookAccelerationChecks());
        m_actionPermissionCheckers.put(ContentAction.DISABLE_ACCELERATION, new WorkbookAccelerationChecks());
        m_actionPermissionCheckers.put(ContentAction.SHARE, new WorkbookShareCheck());
        m_actionPermissionCheckers.put(ContentAction.EDIT_DATA_FRESHNESS, new DataFreshnessChecks());
    }

    /**
     * Reports only the configuration gate of the action's check and never looks at a user or a
     * workbook.
     */
    @Override
    public boolean isActionEnabled(ContentAction action) {
        return m_actionPermissionCheckers.get(action).isEnabled();
    }

    /**
     * Answers for a single action on an already loaded workbook.
     */
    public boolean canPerformAction(ContentAction action, IAuthenticatedUser user, Workbook workbook) {
        // Service-process users and system admins get true before any lookup, so neither the
        // capability fetch nor the action's check runs for them.
        if (user.isServiceProcessUser() || user.isSystemAdmin()) {
            return true;
        }
        // The user's capabilities on this workbook are computed once and passed to the check, so a
        // check that only needs them makes no further authorization calls.
        Map<Cap, EffectivePermissionReason> capabilitiesUserHas = getUserCapabilities(user, workbook.getId(), AuthorizableType.WORKBOOK);
        // The site is resolved from the workbook's site id, and checks read site-level switches
        // such as authoring or version history from it.
        ISite site = m_siteService.getSite(user, workbook.getSiteId());
        // Unlike getActionsMap, isEnabled is not consulted here, so an action whose feature flag
        // is off can still return true.
        return m_actionPermissionCheckers.get(action).isAllowed(user, capabilitiesUserHas, workbook, site);
    }

    /**
     * Joins an existing transaction, or opens a read-only one, so the workbook load and the checks
     * share it; noRollbackFor keeps a failing check from marking an outer transaction for
     * rollback.
     */
    @Transactional(readOnly = true,
                   noRollbackFor = Exception.class,
                   propagation = Propagation.REQUIRED)
    public boolean canPerformAction(ContentAction action, IAuthenticatedUser user, int workbookId) {
        // The workbook is looked up together with the user's own site id rather than by id alone.
        Workbook workbook = m_workbookDao.findBySiteIdAndId(user.getSiteId(), workbookId);
        return canPerformAction(action, user, workbook);
    }

    @Override
    public ContentType getContentType() {
        return ContentType.WORKBOOK;
    }

    /**
     * Builds a map from every registered action to whether it is both enabled and allowed for this
     * user. There is no service-process or admin shortcut here, so those users go through every
     * check.
     */
    public Map<ContentAction, Boolean> getActionsMap(IAuthenticatedUser user, Workbook workbook) {
        Map<Cap, EffectivePermissionReason> capabilitiesUserHas = getUserCapabilities(user, workbook.getId(), AuthorizableType.WORKBOOK);
        Map<ContentAction, Boolean> actions = Maps.newHashMap();

        ISite site = m_siteService.getSite(user, workbook.getSiteId());
        for (Map.Entry<ContentAction, IWorkbookActionPermissionsCheck> entry : m_actionPermissionCheckers.entrySet()) {
            // Because of the short-circuit &&, isAllowed is skipped for disabled actions. For
            // example, with the ExtractMoveToTheWeb flag off, CREATE_EXTRACTS and EXTRACTS_TO_LIVE
            // map to false without any owner lookup.
            actions.put(entry.getKey(), entry.getValue().isEnabled() && entry.getValue().isAllowed(user, capabilitiesUserHas, workbook, site));
        }
        return actions;
    }

    /**
     * A plain capability rule: only the user's capability map decides the result, and the user,
     * workbook and site are ignored.
     */
    public class WorkbookCapabilityChecks extends CapabilityChecks implements IWorkbookActionPermissionsCheck {

        /**
         * Creates a CapabilityCheck for the specified Actions without consideration
         * for UserVisibility
         *
         * @param requiredCapabilities List of capabilities necessary to perform the action
         */
        public WorkbookCapabilityChecks(List<Cap> requiredCapabilities) {
            super(requiredCapabilities, m_authorizationService);
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user,
                                 Map<Cap, EffectivePermissionReason> capabilitiesUserHas,
                                 Workbook workbook,
                                 ISite site) {
            return isAllowed(capabilitiesUserHas);
        }
    }

    /**
     * Decides changing a workbook's owner, based on the parent project, the personal space,
     * project leadership and the configured change-owner setting.
     */
    public class WorkbookSetOwnerCheck extends SetOwnerCheck implements IWorkbookActionPermissionsCheck {

        public WorkbookSetOwnerCheck() {
            super(m_authorizationService);
        }

        @Override
        public boolean isEnabled() {
            // The action is on for any configured change-owner setting except NotEnabled.
            return getChangeOwnerSetting(m_appConfig) != ChangeOwnerSetting.NotEnabled;
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user,
                                 Map<Cap, EffectivePermissionReason> capabilitiesUserHas,
                                 Workbook workbook,
                                 ISite site) {
            int siteId = site.getId();
            // The parent project is looked up as the site's service-process user, so the lookup
            // does not depend on the caller's own rights; the entity is wrapped in the domain
            // Workbook type the project service takes.
            IProject project = m_projectService.getParentProjectForContentItem(m_authorizationService.getAuthenticatedServiceProcessUser(siteId), new com.elverel.domain.content.workbooks.Workbook(workbook));

            // A workbook without a parent project is refused first, and a workbook in a personal
            // space is refused next, so only project content reaches the final rule.
            if (project == null) {
                return false;
            } else if (isContentInPersonalSpace(user, ContentType.WORKBOOK, workbook.getId(), site.getId())) {
                // No one can set the owner of content in the personal space.
                return false;
            }
            // The final decision weighs the workbook owner, the project owner, whether the user
            // leads this one project, and the change-owner setting.
            return isAllowed(user, workbook.getOwnerId(), project.getOwnerId(), m_authorizationService.userIsProjectLeaderOfProjects(user, List.of(project.getId())), getChangeOwnerSetting(m_appConfig));
        }
    }

    /**
     * Decides toggling display tabs. In a personal space only an admin or the owner may do it;
     * elsewhere the user needs change_permissions as a user-level capability, checked against
     * their own user id rather than the workbook, and capMap is not read.
     */
    public class WorkbookToggleDisplayTabsActionCheck implements IWorkbookActionPermissionsCheck {

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user,
                                 Map<Cap, EffectivePermissionReason> capMap,
                                 Workbook workbook,
                                 ISite site) {
            if (isContentInPersonalSpace(user, ContentType.WORKBOOK, workbook.getId(), site.getId())) {
                return isAdminOrResourceOwner(user, workbook.getOwnerId(), site.getId());
            } else {
                return m_authorizationService.userHasCapability(user, user.getUserId(), Cap.change_permissions);
            }
        }
    }

    /**
     * Sharing is allowed for any workbook outside a personal space and refused inside one; no
     * capability is consulted.
     */
    public class WorkbookShareCheck implements IWorkbookActionPermissionsCheck {

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user,
                                 Map<Cap, EffectivePermissionReason> capabilitiesUserHas,
                                 Workbook workbook,
                                 ISite site) {
            return !isContentInPersonalSpace(user, ContentType.WORKBOOK, workbook.getId(), site.getId());
        }
    }

    /**
     * Tagging needs the capabilities passed in (read, as registered) on the workbook, plus the
     * user-level add_tag capability.
     */
    public class WorkbookTaggingActionCheck extends CapabilityChecks implements IWorkbookActionPermissionsCheck {
        /**
         * Creates a CapabilityCheck for the specified Actions without consideration
         * for UserVisibility
         *
         * @param requiredCapabilities List of capabilities necessary to perform the action
         */
        public WorkbookTaggingActionCheck(List<Cap> requiredCapabilities) {
            super(requiredCapabilities, m_authorizationService);
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user,
                                 Map<Cap, EffectivePermissionReason> capabilitiesUserHas,
                                 Workbook workbook,
                                 ISite site) {
            // The workbook capability map is checked first, so the add_tag authorization call only
            // runs when that check passes.
            return isAllowed(capabilitiesUserHas) && m_authorizationService.userHasCapability(user, user.getUserId(), Cap.add_tag);
        }
    }

    /**
     * Decides whether the web authoring launch action is shown for the workbook.
     */
    public class WorkbookLaunchWebAuthoringCheck extends CapabilityChecks implements IWorkbookActionPermissionsCheck {
        /**
         * Creates a CapabilityCheck for the specified Actions without consideration
         * for UserVisibility
         *
         * @param requiredCapabilities List of capabilities necessary to perform the action
         */
        public WorkbookLaunchWebAuthoringCheck(List<Cap> requiredCapabilities) {
            super(requiredCapabilities, m_authorizationService);
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        /**
         * This method will return whether the user can view the Launch Action for the workbook. Authoring must be
         * enabled on the site, the user must have the required capabilities and the workbook must be in a
         * writeable container.
         *
         * @param user                    NamedUser wanting to view the action
         * @param capabilitiesUserHas     User's capabilities
         * @param workbook                Workbook on which the user wants to view the action
         * @param site                    Current site
         * @return true if the user can see the Launch Action, false otherwise
         */
        public boolean isAllowed(IAuthenticatedUser user,
                                 Map<Cap, EffectivePermissionReason> capabilitiesUserHas,
                                 Workbook workbook,
                                 ISite site) {
            // The checks run from cheapest to costliest: the site flag, then the capability map,
            // then the container lookup. For example, on a site with authoring off, neither of the
            // other two is evaluated.
            return site.isAuthoringEnabled() && isAllowed(capabilitiesUserHas) && m_locationService.isContentInWriteableContainer(user, new ContentParams(workbook.getId(), ContentType.WORKBOOK));
        }
    }

    /**
     * Decides the version management action; the project branch needs publish rights and the
     * registered capabilities, and the personal-space branch needs admin or owner.
     */
    public class WorkbookVersionManagementCheck extends CapabilityChecks implements IWorkbookActionPermissionsCheck {

        public WorkbookVersionManagementCheck(List<Cap> requiredCapabilities) {
            super(requiredCapabilities, m_authorizationService);
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        /**
        * VersionManagementCheck will return whether the user can enable the Version Management Action for the Workbook
        *
        * @param user                    NamedUser wanting to enable the version management action for the workbook
        * @param capabilitiesUserHas     User's capabilities
        * @param workbook                Workbook on which the user want to view and change the version management setting
        * @return true if the user can see the Version Management Action, false otherwise
        */
        public boolean isAllowed(IAuthenticatedUser user,
                                 Map<Cap, EffectivePermissionReason> capabilitiesUserHas,
                                 Workbook workbook,
                                 ISite site) {
            // The service-process user is taken from the user's site id here, while the
            // personal-space and owner checks below use the site argument's id.
            IProject project = m_projectService.getParentProjectForContentItem(m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId()), new com.elverel.domain.content.workbooks.Workbook(workbook));
            // Holds the container rule's result. For example, a workbook in its owner's personal
            // space gives true for that owner, and the method then returns true only if the site
            // also has version history enabled.
            boolean containerCaps = false;
            if (project == null) {
                if (!isContentInPersonalSpace(user, ContentType.WORKBOOK, workbook.getId(), site.getId())) {
                    // Neither in a project nor in the personal space: not accessible.
                    return false;
                }
                containerCaps = isAdminOrResourceOwner(user, workbook.getOwnerId(), site.getId());
            } else {
                containerCaps = m_authorizationService.verifyUserCanPublishToProject(user, project.getId()) && isAllowed(capabilitiesUserHas);
            }

            // The site's version history switch is combined last, so the project lookup always
            // runs even on sites where the feature is off.
            return site.isVersionHistoryEnabled() && containerCaps;
        }

    }

    /**
     * Decides managing extract refreshes: admin, owner or project leader for project content, and
     * admin or owner for personal-space content.
     */
    public class WorkbookManageExtractCheck implements IWorkbookActionPermissionsCheck {

        @Override
        public boolean isEnabled() {
            return true;
        }

        /**
         * ExtractRefreshCheck will check whether the user has permissions to trigger an ExtractRefresh task from the UI.
         * For a workbook in a project the user must be an admin, the owner or a project leader; for a workbook in the
         * personal space the user must be an admin or the owner.
         *
         * @param user                    NamedUser wanting to view the action
         * @param capabilitiesUserHas     User's capabilities
         * @param workbook                Workbook on which the user wants to view the action
         * @param site                    Current site
         * @return true if the user can see the Refresh Action, false otherwise
         */
        public boolean isAllowed(IAuthenticatedUser user,
                                 Map<Cap, EffectivePermissionReason> capabilitiesUserHas,
                                 Workbook workbook,
                                 ISite site) {
            // The logger is not declared in this class and is used here only for a debug trace.
            m_logger.debug("Checking user to see if they have Refresh Extract permissions on the workbook");

            int siteId = site.getId();
            // The parent project is resolved as the service-process user of the site, as in the
            // set-owner check.
            IProject project = m_projectService.getParentProjectForContentItem(m_authorizationService.getAuthenticatedServiceProcessUser(siteId), new com.elverel.domain.content.workbooks.Workbook(workbook));
            if (project == null) {
                if (!isContentInPersonalSpace(user, ContentType.WORKBOOK, workbook.getId(), site.getId())) {
                    // Neither in a project nor in the personal space: not accessible.
                    return false;
                }
                return isAdminOrResourceOwner(user, workbook.getOwnerId(), site.getId());
            }

            // For project content the decision needs the project owner and project id as well as
            // the workbook owner.
            return checkAdminOwnerOrProjectLeader(user, workbook.getOwnerId(), project.getOwnerId(), project.getId(), siteId);
        }
    }

    /**
     * Decides creating extracts and switching extracts to live, switched on only by the
     * ExtractMoveToTheWeb feature flag.
     */
    public class WorkbookExtractActionCheck implements IWorkbookActionPermissionsCheck {

        @Override
        public boolean isEnabled() {
            return FeatureFlags.isFeatureFlagSet(m_appConfig, "ExtractMoveToTheWeb");
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user, Map<Cap, EffectivePermissionReason> capabilitiesUserHas, Workbook workbook, ISite site) {
            // The site's web extraction switch or the saas.enabled configuration value opens the
            // action, and then only to an admin or the workbook owner.
            return (site.isWebExtractionEnabled() || m_appConfig.getBool("saas.enabled")) && isAdminOrResourceOwner(user, workbook.getOwnerId(), site.getId());
        }
    }

    /**
     * Decides encrypting and decrypting extracts: the workbook owner or an admin only, with no
     * flag and no capability check.
     */
    public class WorkbookExtractEncryptionActionCheck implements IWorkbookActionPermissionsCheck {


        @Override
        public boolean isEnabled() {
            return true;
        }

        /**
         * For the workbook, only the owner or the site admin are capable of the extract encryption actions.
         *
         * @param user                    NamedUser wanting to view the action
         * @param capabilitiesUserHas     User's capabilities
         * @param workbook                Workbook on which the user wants to view the action
         * @param site                    Current site
         * @return true if the user can see the extract encryption actions, false otherwise
         */
        public boolean isAllowed(IAuthenticatedUser user,
                                 Map<Cap, EffectivePermissionReason> capabilitiesUserHas,
                                 Workbook workbook,
                                 ISite site) {
            m_logger.debug("Checking user to see if they have Encrypt/Decrypt/Rekey Extracts permissions on the workbook");
            return isAdminOrResourceOwner(user, workbook.getOwnerId(), site.getId());
        }
    }

    /**
     * Send email is a user-visibility-sensitive check built with write; the decision is handed to
     * the base class with the user and the capability map.
     */
    class WorkbookSendEmailChecks extends UserVisibilitySensitiveActionChecks implements IWorkbookActionPermissionsCheck {

        public WorkbookSendEmailChecks() {
            super(m_authorizationService, Collections.singletonList(Cap.write));
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user,
                                 Map<Cap, EffectivePermissionReason> capabilitiesUserHas,
                                 Workbook workbook,
                                 ISite site) {
            return isAllowed(user, capabilitiesUserHas);
        }
    }

    /**
     * Decides enabling and disabling acceleration, switched on by the
     * WorkbookAccelerationUIEnabled flag.
     */
    class WorkbookAccelerationChecks extends UserVisibilitySensitiveActionChecks implements IWorkbookActionPermissionsCheck {
        public WorkbookAccelerationChecks() {
            super(m_authorizationService, Collections.singletonList(Cap.write));
        }

        @Override
        public boolean isEnabled() {
            return FeatureFlags.isFeatureFlagSet(m_appConfig, "WorkbookAccelerationUIEnabled");
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user,
                                 Map<Cap, EffectivePermissionReason> capabilitiesUserHas,
                                 Workbook workbook,
                                 ISite site) {
            // Only an admin or the workbook owner passes; the capability map is not read.
            return isAdminOrResourceOwner(user, workbook.getOwnerId(), site.getId());
        }
    }

    /**
     * Decides editing data freshness, switched on by the QueryPipeline_CachingPoliciesUISupport
     * flag.
     */
    class DataFreshnessChecks extends UserVisibilitySensitiveActionChecks implements IWorkbookActionPermissionsCheck {
        public DataFreshnessChecks() {
            super(m_authorizationService, Collections.singletonList(Cap.write));
        }

        @Override
        public boolean isEnabled() {
            return FeatureFlags.isFeatureFlagSet(m_appConfig, "QueryPipeline_CachingPoliciesUISupport");
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user, Map<Cap, EffectivePermissionReason> capMap, Workbook workbook, ISite site) {
            // Passes only for the workbook's effective owner as reported by the authorization
            // service; the capability map and site are not read.
            return m_authorizationService.isEffectiveOwner(user, AuthorizableType.WORKBOOK, workbook.getId());
        }
    }
}
