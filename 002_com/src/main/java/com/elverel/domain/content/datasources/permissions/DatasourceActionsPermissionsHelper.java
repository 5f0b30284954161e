/*
 * Decides which actions a user may take on a published datasource, both one action at a time and
 * as a whole action-to-boolean map for display. After construction,
 * initializeActionPermissionCheckers maps each ContentAction to a small inner checker object. Each
 * checker answers two questions: isEnabled, which depends only on configuration or feature flags,
 * and isAllowed, which receives the user, the user's precomputed capability map for the
 * datasource, the datasource entity and its site. The public methods build that capability map and
 * site once, then hand them to the checkers. Several checkers first resolve the datasource's
 * parent project as the site's service-process user.
 */
package com.elverel.domain.content.datasources.permissions;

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
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.SetOwnerCheck;
import com.elverel.domain.content.UserVisibilitySensitiveActionChecks;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.content.permissions.IContentActionsPermissions;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.AskDataMode;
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
 * A Spring singleton, so the checker map built at startup is shared by every request and is only
 * read afterwards.
 */
@Component
public class DatasourceActionsPermissionsHelper extends BaseActionsPermissionsHelper implements IContentActionsPermissions {

    private final IAppConfig m_appConfig;
    private final ISiteService m_siteService;
    private final IProjectService m_projectService;
    private final IDatasourceService m_datasourceService;
    private final IDatasourceDao m_datasourceDao;
    private final IFeatureActivationService m_featureActivationService;
    private final ILocationService m_locationService;

    private Map<ContentAction, IDatasourceActionPermissionsCheck> m_actionPermissionCheckers = null;

    @Autowired
    public DatasourceActionsPermissionsHelper(
            final IAppConfig appConfig,
            final IAuthorizationService authorizationService,
            final ISiteService siteService,
            final @Lazy IProjectService projectService,
            final @Lazy IDatasourceService datasourceService,
            final IDatasourceDao datasourceDao,
            IFeatureActivationService featureActivationService,
            final @Lazy ILocationService locationService) {
        // The authorization, feature-activation and location services also go to the base helper,
        // whose ownership, personal-space and web-authoring helpers the inner checkers call.
        super(authorizationService, featureActivationService, locationService);
        m_appConfig = appConfig;
        m_siteService = siteService;
        m_projectService = projectService;
        m_datasourceService = datasourceService;
        m_datasourceDao = datasourceDao;
        m_featureActivationService = featureActivationService;
        m_locationService = locationService;

    }

    /**
     * Runs once after injection, because the CHANGE_PROJECT choice needs the feature-activation
     * service. Each action gets its own checker instance, so an action whose checker has extra
     * rules is never confused with one that only needs a plain capability.
     */
    @PostConstruct
    public void initializeActionPermissionCheckers () {
        m_actionPermissionCheckers = Maps.newHashMap();

        m_actionPermissionCheckers.put(ContentAction.DELETE, new DatasourceCapabilityChecks(Collections.singletonList(Cap.delete)));
        m_actionPermissionCheckers.put(ContentAction.DOWNLOAD, new DatasourceCapabilityChecks(Collections.singletonList(Cap.export_xml)));
        m_actionPermissionCheckers.put(ContentAction.CHANGE_PERMISSIONS, new DatasourceCapabilityChecks(Collections.singletonList(Cap.change_permissions)));
        m_actionPermissionCheckers.put(ContentAction.CHANGE_OWNER, new DatasourceSetOwnerCheck());
        // Read on the datasource is only half of this rule. The checker also requires the
        // site-level add_tag capability.
        m_actionPermissionCheckers.put(ContentAction.ADD_REMOVE_TAGS, new DatasourceTaggingActionCheck(Collections.singletonList(Cap.read)));
        // Toggling display tabs reuses the change_permissions capability, not a capability of its
        // own.
        m_actionPermissionCheckers.put(ContentAction.TOGGLE_DISPLAY_TABS, new DatasourceCapabilityChecks(Collections.singletonList(Cap.change_permissions)));
        m_actionPermissionCheckers.put(ContentAction.CHANGE_DESCRIPTION, new DatasourceCapabilityChecks(Collections.singletonList(Cap.write)));
        m_actionPermissionCheckers.put(ContentAction.LAUNCH_WEB_AUTHORING, new DatasourceLaunchWebAuthoringCheck(Collections.singletonList(Cap.connect)));
        // PersonalSpace is read only once, at startup. If it is active, moving the datasource
        // needs only change_hierarchy on it. Otherwise DatasourceSetProjectCheck requires an
        // admin, the owner or a project leader. A later change to the feature does not reach this
        // map until the bean is rebuilt.
        m_actionPermissionCheckers.put(ContentAction.CHANGE_PROJECT,
                m_featureActivationService.isFeatureActive("PersonalSpace") ?
                        new DatasourceCapabilityChecks(Collections.singletonList(Cap.change_hierarchy)) : new DatasourceSetProjectCheck());
        m_actionPermissionCheckers.put(ContentAction.MANAGE_EXTRACT, new DatasourceManageExtractCheck());
        // CREATE_EXTRACTS and EXTRACTS_TO_LIVE share the same rule but get separate instances.
        // ENCRYPT_EXTRACTS and DECRYPT_EXTRACTS are handled the same way below.
        m_actionPermissionCheckers.put(ContentAction.CREATE_EXTRACTS, new DatasourceExtractActionCheck());
        m_actionPermissionCheckers.put(ContentAction.EXTRACTS_TO_LIVE, new DatasourceExtractActionCheck());
        // The three capabilities are passed to CapabilityChecks, whose isAllowed decides how they
        // combine.
        m_actionPermissionCheckers.put(ContentAction.VERSION_MANAGEMENT, new DatasourceVersionManagementCheck(Arrays.asList(Cap.write, Cap.read, Cap.export_xml)));
        m_actionPermissionCheckers.put(ContentAction.CHANGE_CERTIFICATION, new DatasourceChangeCertificationCheck());
        m_actionPermissionCheckers.put(ContentAction.NLP, new DatasourceNLPCheck(Collections.singletonList(Cap.connect)));
        m_actionPermissionCheckers.put(ContentAction.ENCRYPT_EXTRACTS, new DatasourceExtractEncryptionActionCheck());
        m_actionPermissionCheckers.put(ContentAction.DECRYPT_EXTRACTS, new DatasourceExtractEncryptionActionCheck());
        m_actionPermissionCheckers.put(ContentAction.CHANGE_NLP_SETTING, new DatasourceChangeNlpSettingCheck());
        m_actionPermissionCheckers.put(ContentAction.SEND_EMAIL, new DatasourceSendEmailChecks());
        m_actionPermissionCheckers.put(ContentAction.VIEW_DATA_QUALITY, new DatasourceCapabilityChecks(Collections.singletonList(Cap.read)));
        m_actionPermissionCheckers.put(ContentAction.UPDATE_REMOVE_DATA_QUALITY, new DatasourceCapabilityChecks(Collections.singletonList(Cap.write)));
        m_actionPermissionCheckers.put(ContentAction.WEB_EDIT_FLOW, new DatasourceWebEditFlowCheck(Collections.singletonList(Cap.connect)));
        m_actionPermissionCheckers.put(ContentAction.SHARE, new DatasourceShareCheck());
        m_actionPermissionCheckers.put(ContentAction.CHANGE_NAME, new DatasourceChangeNameCheck(Collections.singletonList(Cap.write)));
        // Unlike most entries, this checker overrides the combination rule: either write or
        // xml_save_as is enough.
        m_actionPermissionCheckers.put(ContentAction.EDIT_DATASOURCE, new DatasourceEditDatasourceCheck(Arrays.asList(Cap.write, Cap.xml_save_as)));
    }

    /**
     * action must be a key registered above, because the lookup result is dereferenced directly.
     * Only the configuration-level switch is returned, not whether any user may act.
     */
    @Override
    public boolean isActionEnabled(final ContentAction action) {
        return m_actionPermissionCheckers.get(action).isEnabled();
    }

    /**
     * Service-process users and system admins get true before the datasource is touched, so this
     * shortcut holds even for a null datasource. Every other caller needs a non-null datasource.
     * This path does not consult isEnabled, so a checker whose flag is off can still report true
     * here.
     */
    public boolean canPerformAction(final ContentAction action, final IAuthenticatedUser user, final Datasource datasource) {
        if (user.isServiceProcessUser() || user.isSystemAdmin()) {
            return true;
        }
        Map<Cap, EffectivePermissionReason> capabilitiesMap = getUserCapabilities(user, datasource.getId(), AuthorizableType.DATASOURCE);
        // The site comes from the datasource's own site id, not the user's. Checkers that test
        // site settings therefore see the site that owns the content.
        ISite site = m_siteService.getSite(user, datasource.getSiteId().intValue());
        return m_actionPermissionCheckers.get(action)
                .isAllowed(user,
                           capabilitiesMap,
                           datasource,
                           site);
    }

    /**
     * A read-only transaction, so the DAO lookup and the checker queries share one session.
     * noRollbackFor keeps a thrown exception from marking an enclosing transaction for rollback.
     */
    @Transactional(readOnly=true, noRollbackFor=Exception.class, propagation=Propagation.REQUIRED)
    public boolean canPerformAction(final ContentAction action, final IAuthenticatedUser user, final int datasourceId) {
        // The lookup is scoped to the caller's own site. A null result is refused for regular
        // users, and only the admin and service-process shortcut still receives it.
        final Datasource datasource = m_datasourceDao.findBySiteIdAndId(user.getSiteId(), datasourceId);
        if (datasource == null && !(user.isServiceProcessUser() || user.isSystemAdmin())) {
            return false;
        }
        // For admins and service-process users a missing datasource still yields true here through
        // the shortcut in the entity overload.
        return canPerformAction(action, user, datasource);
    }

    @Override
    public ContentType getContentType() {
        return ContentType.DATASOURCE;
    }

    /**
     * One capability lookup and one site lookup serve every checker. The map returned has exactly
     * one entry per registered action.
     */
    public Map<ContentAction, Boolean> getActionsMap(final IAuthenticatedUser user, final Datasource datasource) {
        Map<Cap, EffectivePermissionReason> capabilitiesMap = getUserCapabilities(user, datasource.getId(), AuthorizableType.DATASOURCE);
        Map<ContentAction, Boolean> actions = Maps.newHashMap();
        // look up the site once for all checkers
        ISite site = m_siteService.getSite(user, datasource.getSiteId().intValue());
        for (Map.Entry<ContentAction, IDatasourceActionPermissionsCheck> checker : m_actionPermissionCheckers.entrySet()) {
            // && short-circuits, so a disabled checker's isAllowed never runs and its project or
            // authorization queries are skipped. For example, with EditPublishedDataSource unset,
            // EDIT_DATASOURCE maps to false without checking add_new_datasource.
            actions.put(checker.getKey(), checker.getValue().isEnabled() && checker.getValue().isAllowed(user,
                                                                                                         capabilitiesMap,
                                                                                                         datasource,
                                                                                                         site));
        }
        return actions;
    }

    /**
     * Gives the same key set as getActionsMap with every value false, for callers that must show
     * the full action list to a user who gets none of it.
     */
    public Map<ContentAction, Boolean> getNoPermissionActionsMap() {
        Map<ContentAction, Boolean> actions = Maps.newHashMap();
        for (ContentAction entry : m_actionPermissionCheckers.keySet()) {
            actions.put(entry, false);
        }
        return actions;
    }

    /**
     * Both checks must pass: read on this datasource from capMap, and the site-wide add_tag
     * capability looked up for the user themselves.
     */
    class DatasourceTaggingActionCheck extends CapabilityChecks implements IDatasourceActionPermissionsCheck {

        public DatasourceTaggingActionCheck(List<Cap> capabilities) {
            super(capabilities, m_authorizationService);
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user, Map<Cap, EffectivePermissionReason> capMap, Datasource datasource, ISite site) {
            return isAllowed(capMap) && m_authorizationService.userHasCapability(user, user.getUserId(), Cap.add_tag);
        }
    }

    /**
     * Renaming needs write on the datasource through capMap. It also needs the user's own
     * add_new_datasource and write capabilities, each from its own authorization call.
     */
    class DatasourceChangeNameCheck extends CapabilityChecks implements IDatasourceActionPermissionsCheck {

        public DatasourceChangeNameCheck(List<Cap> capabilities) {
            super(capabilities, m_authorizationService);
        }

        @Override
        public boolean isEnabled() {
            return true;
        }


        @Override
        public boolean isAllowed(IAuthenticatedUser user, Map<Cap, EffectivePermissionReason> capMap, Datasource datasource, ISite site) {
            return isAllowed(capMap) && m_authorizationService.userHasCapability(user, user.getUserId(), Cap.add_new_datasource)
            		&& m_authorizationService.userHasCapability(user, user.getUserId(), Cap.write);
        }
    }

    /**
     * Gated by the EditPublishedDataSource feature flag, and it requires the user-level
     * add_new_datasource capability before any datasource capability is read.
     */
    class DatasourceEditDatasourceCheck extends CapabilityChecks implements IDatasourceActionPermissionsCheck {

        public DatasourceEditDatasourceCheck(List<Cap> capabilities) {
            super(capabilities, m_authorizationService);
        }

        @Override
        public boolean isEnabled() {
            return FeatureFlags.isFeatureFlagSet(m_appConfig, "EditPublishedDataSource");
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user, Map<Cap, EffectivePermissionReason> capMap, Datasource datasource, ISite site) {
            if (!m_authorizationService.userHasCapability(user, user.getUserId(), Cap.add_new_datasource)) {
                return false;
            }

            // check capabilities for the datasource.
            // if any one of them allow the action, allow the action
            for (Cap cap : m_capabilitiesToCheck) {
                EffectivePermissionReason capPermission  = capMap.get(cap);
                if (capPermission != null) {
                    if (capPermission.isAllowed()) {
                        m_logger.debug("capPermission for capability " + cap + " is allowed");
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * Sharing ignores capabilities entirely. It is refused only when the datasource sits in a
     * personal space. site must be non-null because its id is read.
     */
    class DatasourceShareCheck implements IDatasourceActionPermissionsCheck {
        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user, Map<Cap, EffectivePermissionReason> capMap, Datasource datasource, ISite site) {
            return !isContentInPersonalSpace(user, ContentType.DATASOURCE, datasource.getId(), site.getId());
        }
    }

    /**
     * All five conditions must hold. Because && short-circuits, the datasource capability check
     * runs only after the user, datasource and site conditions pass.
     */
    class DatasourceLaunchWebAuthoringCheck extends CapabilityChecks implements IDatasourceActionPermissionsCheck {

        public DatasourceLaunchWebAuthoringCheck(List<Cap> capabilities) {
            super(capabilities, m_authorizationService);
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user, Map<Cap, EffectivePermissionReason> capMap, Datasource datasource, ISite site) {
            return canUserAuthorOnWeb(user)
                    && datasource.getConnectable()
                    && !datasource.getIsHierarchical()
                    && site.isAuthoringEnabled()
                    && isAllowed(capMap);
        }
    }


    /**
     * Extract management falls to an admin, the datasource owner, or someone qualifying through
     * the parent project's owner or leadership, as decided by checkAdminOwnerOrProjectLeader.
     */
    class DatasourceManageExtractCheck implements IDatasourceActionPermissionsCheck {
        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user, Map<Cap, EffectivePermissionReason> capMap, Datasource datasource, ISite site) {

            m_logger.debug("Checking user to see if they have Refresh Extract permissions on the workbook");

            int siteId = site.getId();
            // The parent project is fetched as the site's service-process user, so whether the
            // project can be found does not depend on the checking user's visibility. The JPA
            // entity is wrapped in the domain Datasource that the project service expects. A
            // missing project denies the action.
            IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
            IProject project = m_projectService.getParentProjectForContentItem(serviceProcessUser, new com.elverel.domain.content.datasources.Datasource(datasource));
            if (project == null) {
                return false;
            }

            return checkAdminOwnerOrProjectLeader(user, datasource.getOwnerId(), project.getOwnerId(), project.getId(), site.getId());
        }
    }

    /**
     * Enabled unless the configured ChangeOwnerSetting is NotEnabled. The same setting is passed
     * again to the base isAllowed, which applies its rules.
     */
    class DatasourceSetOwnerCheck extends SetOwnerCheck implements IDatasourceActionPermissionsCheck {

        public DatasourceSetOwnerCheck() {
            super(m_authorizationService);
        }

        @Override
        public boolean isEnabled() {
            return getChangeOwnerSetting(m_appConfig) != ChangeOwnerSetting.NotEnabled;
        }

		@Override
        public boolean isAllowed(IAuthenticatedUser user, Map<Cap, EffectivePermissionReason> capMap, Datasource datasource, ISite site) {
            final int siteId = site.getId();
            IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
            IProject project = m_projectService.getParentProjectForContentItem(serviceProcessUser, new com.elverel.domain.content.datasources.Datasource(datasource));
            if (project == null) {
                return false;
            }

            //  if the datasource is in a personal space project
		    if (isContentInPersonalSpace(user, ContentType.DATASOURCE, datasource.getId(), site.getId())) {
			   return false;
		    }
            // Project leadership is computed here with a one-element project list and handed to
            // SetOwnerCheck as a boolean.
            return isAllowed(user, datasource.getOwnerId(), project.getOwnerId(),
                    m_authorizationService.userIsProjectLeaderOfProjects(user, List.of(project.getId())),
                    getChangeOwnerSetting(m_appConfig));
        }
    }

    /**
     * Gated by the ExtractMoveToTheWeb flag. It allows the action when web extraction is on for
     * the site or saas.enabled is set, and the user is an admin or the datasource owner.
     */
    public class DatasourceExtractActionCheck implements IDatasourceActionPermissionsCheck {
        @Override
        public boolean isEnabled() {
            return FeatureFlags.isFeatureFlagSet(m_appConfig, "ExtractMoveToTheWeb");
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user, Map<Cap, EffectivePermissionReason> capMap, Datasource datasource, ISite site) {
            return (site.isWebExtractionEnabled() || m_appConfig.getBool("saas.enabled")) && isAdminOrResourceOwner(user, datasource.getOwnerId(), site.getId());
        }
    }

    /**
     * Certification is decided at project level: only an effective owner of the datasource's
     * parent project may change it, and a datasource without a resolvable project cannot be
     * certified.
     */
    class DatasourceChangeCertificationCheck implements IDatasourceActionPermissionsCheck {
        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user, Map<Cap, EffectivePermissionReason> capMap, Datasource datasource, ISite site) {
            //  mark certification on a project
            final int siteId = site.getId();
            IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
            IProject project = m_projectService.getParentProjectForContentItem(serviceProcessUser, new com.elverel.domain.content.datasources.Datasource(datasource));
            if (project == null) {
                return false;
            }
            return m_authorizationService.isEffectiveOwner(user, AuthorizableType.PROJECT, project.getId());
        }
    }

    /**
     * The first operand checks the MaestroFlowEditingServerV1 feature for this specific site
     * through its luid. The site-role capability is checked separately from the per-datasource
     * capMap entries.
     */
    class DatasourceWebEditFlowCheck extends CapabilityChecks implements IDatasourceActionPermissionsCheck {

        public DatasourceWebEditFlowCheck(List<Cap> capabilities) {
            super(capabilities, m_authorizationService);
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user, Map<Cap, EffectivePermissionReason> capMap, Datasource datasource, ISite site) {

            // Web edit flow requires the site setting to be enabled and datasource is connectable, wizard-able, with
            // web authoring capability.
            boolean webEditFlowSiteSettingEnabled = site.getSiteSettings().isWebEditingEnabled();

            return m_featureActivationService.isFeatureActive("MaestroFlowEditingServerV1", site.getLuid())
                    && webEditFlowSiteSettingEnabled
                    && datasource.getConnectable()
                    && !datasource.getIsHierarchical()
                    && m_authorizationService.userSiteRoleAllowsCapability(user, Cap.web_authoring_for_flows)
                    && isAllowed(capMap);
        }
    }

    /**
     * Version management needs site version history, the right to publish into the parent project,
     * and the datasource capabilities configured at registration, in that short-circuit order.
     */
    class DatasourceVersionManagementCheck extends CapabilityChecks implements IDatasourceActionPermissionsCheck {

        public DatasourceVersionManagementCheck(List<Cap> capabilities) {
            super(capabilities, m_authorizationService);
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user, Map<Cap, EffectivePermissionReason> capabilitiesMap, Datasource datasource, ISite site) {
            final int siteId = site.getId();
            IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
            IProject project = m_projectService.getParentProjectForContentItem(serviceProcessUser, new com.elverel.domain.content.datasources.Datasource(datasource));
            if (project == null) {
                return false;
            }
            return site.isVersionHistoryEnabled() &&
                    m_authorizationService.verifyUserCanPublishToProject(user, project.getId()) &&
                    isAllowed(capabilitiesMap);
        }
    }

    /**
     * Registered only when PersonalSpace is inactive. It applies the same admin, owner or
     * project-leader rule as DatasourceManageExtractCheck.
     */
    class DatasourceSetProjectCheck implements IDatasourceActionPermissionsCheck {
        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user, Map<Cap, EffectivePermissionReason> capMap, Datasource datasource, ISite site) {

            final int siteId = site.getId();
            IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
            IProject project = m_projectService.getParentProjectForContentItem(serviceProcessUser, new com.elverel.domain.content.datasources.Datasource(datasource));
            if (project == null) {
                return false;
            }

            return checkAdminOwnerOrProjectLeader(user, datasource.getOwnerId(), project.getOwnerId(), project.getId(), site.getId());
        }
    }

    /**
     * Both branches require a connectable, non-hierarchical datasource, a site Ask Data mode other
     * than disabled_always, and connect in capMap. Only without NLPViewerEnablement must the user
     * also be able to author on the web and the site also have authoring enabled.
     */
    class DatasourceNLPCheck extends CapabilityChecks implements IDatasourceActionPermissionsCheck {

        public DatasourceNLPCheck(List<Cap> capabilities) {
            super(capabilities, m_authorizationService);
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user, Map<Cap, EffectivePermissionReason> capMap, Datasource datasource, ISite site) {
            if (FeatureFlags.isFeatureFlagSet(m_appConfig, "NLPViewerEnablement")) {
                return (datasource.getConnectable()
                        && !datasource.getIsHierarchical()
                        && site.getAskDataMode() != AskDataMode.disabled_always
                        && isAllowed(capMap));
            } else {
                return (canUserAuthorOnWeb(user)
                        && datasource.getConnectable()
                        && !datasource.getIsHierarchical()
                        && site.getAskDataMode() != AskDataMode.disabled_always
                        && site.isAuthoringEnabled()
                        && isAllowed(capMap));
            }
        }
    }

    /**
     * The same admin-or-owner rule as the extract actions, but with no feature flag and no site
     * setting.
     */
    class DatasourceExtractEncryptionActionCheck implements IDatasourceActionPermissionsCheck {

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user, Map<Cap, EffectivePermissionReason> capMap, Datasource datasource, ISite site) {
            m_logger.debug("Checking user to see if they have Encrypt/Decrypt/Rekey Extract permissions on the workbook");
            return isAdminOrResourceOwner(user, datasource.getOwnerId(), site.getId());
        }
    }

    /**
     * Only an effective owner of the datasource itself may change this setting. The capability map
     * is ignored.
     */
    class DatasourceChangeNlpSettingCheck implements IDatasourceActionPermissionsCheck {

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user, Map<Cap, EffectivePermissionReason> capabilitiesUserHas, Datasource datasource, ISite site) {
            return m_authorizationService.isEffectiveOwner(user, AuthorizableType.DATASOURCE, datasource.getId());
        }
    }

    /**
     * Sending email delegates to UserVisibilitySensitiveActionChecks with write as the required
     * datasource capability. The datasource and site arguments are unused.
     */
    class DatasourceSendEmailChecks extends UserVisibilitySensitiveActionChecks implements IDatasourceActionPermissionsCheck {

        public DatasourceSendEmailChecks() {
            super(m_authorizationService, Collections.singletonList(Cap.write));
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user, Map<Cap, EffectivePermissionReason> capabilitiesUserHas, Datasource datasource, ISite site) {
            return isAllowed(user, capabilitiesUserHas);
        }
    }

    /**
     * Contract shared by every checker: isEnabled must not depend on the user, and isAllowed
     * receives the capability map and site already resolved by the caller.
     */
    interface IDatasourceActionPermissionsCheck {
        public boolean isEnabled();
        public boolean isAllowed(IAuthenticatedUser user, Map<Cap, EffectivePermissionReason> capMap, Datasource datasource, ISite site);
    }

    /**
     * The default checker: the action is allowed purely from the configured capabilities in
     * capMap, with no site, owner or feature condition.
     */
    class DatasourceCapabilityChecks extends CapabilityChecks implements IDatasourceActionPermissionsCheck {
        public DatasourceCapabilityChecks(List<Cap> capabilities) {
            super(capabilities, m_authorizationService);
        }

        @Override
        public boolean isAllowed(IAuthenticatedUser user, Map<Cap, EffectivePermissionReason> capMap, Datasource datasource, ISite site) {
            return isAllowed(capMap);
        }

        @Override public boolean isEnabled() {
            return true;
        }
    }

}
