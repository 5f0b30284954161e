/*
 * Decides which actions a user may take on a published connection, using capabilities fetched
 * under the VIRTUALCONNECTION type. After construction, a map is filled that links each
 * ContentAction to its own check object. The inner check classes are non-static, so they can use
 * this helper's services and the inherited authorization service. canPerformAction and
 * getActionsMap each load the user's capabilities and the connection's site once and hand them to
 * the checks. A check decides from that capability map, from the owner and parent project, or from
 * the active revision.
 */
package com.elverel.domain.content.publishedconnections.permissions;

import com.vallalor.core.config.IAppConfig;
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
import com.elverel.domain.content.permissions.IContentActionsPermissions;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionService;
import com.elverel.domain.content.publishedconnections.dao.IPublishedConnectionDao;
import com.elverel.domain.content.publishedconnections.dao.IPublishedConnectionRevisionDao;
import com.elverel.domain.content.publishedconnections.entity.PublishedConnection;
import com.elverel.domain.content.publishedconnections.entity.Revision;
import com.elverel.domain.content.publishedconnections.interfaceadapters.PublishedConnectionImplFactory;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class PublishedConnectionActionsPermissionsHelper extends BaseActionsPermissionsHelper implements IContentActionsPermissions {
    private final IAppConfig m_appConfig;
    private final IPublishedConnectionDao m_publishedConnectionDao;
    private final IPublishedConnectionRevisionDao m_revisionDao;
    private final IProjectService m_projectService;
    private final ISiteService m_siteService;
    private final IPublishedConnectionService m_publishedConnectionService;
    private final PublishedConnectionImplFactory m_publishedConnectionImplFactory;

    /**
     * Links each supported action to its check. It is filled once by
     * initializeActionPermissionCheckers and only read after that, so an action that was never put
     * here has no entry and get returns null for it.
     */
    private final Map<ContentAction, IPublishedConnectionActionPermissionsCheck> m_actionPermissionCheckers = new HashMap<>();

    @Autowired
    public PublishedConnectionActionsPermissionsHelper(final IAppConfig appConfig,
                                               final IAuthorizationService authorizationService,
                                               final ISiteService siteService,
                                               final @Lazy IProjectService projectService,
                                               final @Lazy IPublishedConnectionService publishedConnectionService,
                                               final IPublishedConnectionDao publishedConnectionDao,
                                               final IPublishedConnectionRevisionDao revisionDao,
                                               final IFeatureActivationService featureActivationService,
                                               final @Lazy ILocationService locationService,
                                               final PublishedConnectionImplFactory publishedConnectionImplFactory) {
        // The base class keeps the authorization service, which the inner checks reach through the
        // inherited m_authorizationService.
        super(authorizationService, featureActivationService, locationService);
        this.m_appConfig = appConfig;
        this.m_projectService = projectService;
        this.m_siteService = siteService;
        this.m_publishedConnectionService = publishedConnectionService;
        this.m_publishedConnectionDao = publishedConnectionDao;
        this.m_revisionDao = revisionDao;
        this.m_publishedConnectionImplFactory = publishedConnectionImplFactory;
    }

    /**
     * Runs after injection, so the inner check constructors can already read the inherited
     * m_authorizationService. Renaming, description, web editing, data-quality updates and
     * certification all need edit_published_connection, while tags and data-quality viewing need
     * only read.
     */
    @PostConstruct
    public void initializeActionPermissionCheckers() {
        m_actionPermissionCheckers.put(ContentAction.DELETE,
                new PublishedConnectionCapabilityChecks(Collections.singletonList(Cap.delete)));
        m_actionPermissionCheckers.put(ContentAction.CHANGE_PERMISSIONS,
                new PublishedConnectionCapabilityChecks(Collections.singletonList(Cap.change_permissions)));
        m_actionPermissionCheckers.put(ContentAction.CHANGE_PROJECT,
                new PublishedConnectionCapabilityChecks(Collections.singletonList(Cap.change_hierarchy)));
        m_actionPermissionCheckers.put(ContentAction.CHANGE_NAME,
                new PublishedConnectionCapabilityChecks(Collections.singletonList(Cap.edit_published_connection)));
        m_actionPermissionCheckers.put(ContentAction.CHANGE_DESCRIPTION,
                new PublishedConnectionCapabilityChecks(Collections.singletonList(Cap.edit_published_connection)));
        m_actionPermissionCheckers.put(ContentAction.WEB_EDIT_PUBLISHED_CONNECTION,
                new PublishedConnectionCapabilityChecks(Collections.singletonList(Cap.edit_published_connection)));
        m_actionPermissionCheckers.put(ContentAction.ADD_REMOVE_TAGS,
                new PublishedConnectionCapabilityChecks(Collections.singletonList(Cap.read)));
        // Ownership changes are judged by the change-owner setting, the connection owner and the
        // parent project, not by the capability map.
        m_actionPermissionCheckers.put(ContentAction.CHANGE_OWNER, new PublishedConnectionSetOwnerCheck());
        // Version management requires both read and edit_published_connection, and its check adds
        // the site's version-history flag and a personal-space rule.
        m_actionPermissionCheckers.put(ContentAction.VERSION_MANAGEMENT,
                new PublishedConnectionVersionManagementCheck(Arrays.asList(Cap.read, Cap.edit_published_connection)));
        m_actionPermissionCheckers.put(ContentAction.VIEW_DATA_QUALITY,
                new PublishedConnectionCapabilityChecks(Collections.singletonList(Cap.read)));
        m_actionPermissionCheckers.put(ContentAction.UPDATE_REMOVE_DATA_QUALITY,
                new PublishedConnectionCapabilityChecks(Collections.singletonList(Cap.edit_published_connection)));
        m_actionPermissionCheckers.put(ContentAction.CHANGE_CERTIFICATION,
                new PublishedConnectionCapabilityChecks(Collections.singletonList(Cap.edit_published_connection)));
        // Extract management depends on the parent project and the active revision, not on
        // capabilities.
        m_actionPermissionCheckers.put(ContentAction.MANAGE_EXTRACT,
                new PublishedConnectionManageExtractCheck());
    }

    /**
     * Reports only whether the action's check is switched on, with no user involved. The action
     * must be one registered above: for any other action get returns null and the call throws
     * NullPointerException.
     */
    public boolean isActionEnabled(ContentAction action) {
        return m_actionPermissionCheckers.get(action).isEnabled();
    }

    /**
     * Service process users are allowed every action before any capability or site lookup. For
     * other users, the single check for the action decides, and isEnabled is not consulted here,
     * unlike in getActionsMap.
     */
    public boolean canPerformAction(final ContentAction action, final IAuthenticatedUser user, final PublishedConnection pconn) {
        if (user.isServiceProcessUser()) {
            return true;
        }

        final Map<Cap, EffectivePermissionReason> capabilitiesMap = getUserCapabilities(user, pconn.getId(), AuthorizableType.VIRTUALCONNECTION);

        final ISite site = m_siteService.getSite(user, pconn.getSiteId());
        return m_actionPermissionCheckers.get(action).isAllowed(user, capabilitiesMap, pconn, site);
    }

    /**
     * Looks the connection up within the calling user's own site, then delegates to the entity
     * overload.
     */
    public boolean canPerformAction(ContentAction action, IAuthenticatedUser user, int pconnId) {
        PublishedConnection pconn = m_publishedConnectionDao.findBySiteIdAndId(user.getSiteId(), pconnId);
        return canPerformAction(action, user, pconn);
    }

    public ContentType getContentType() {
        return ContentType.VIRTUALCONNECTION;
    }

    /**
     * Builds the whole action-to-boolean map with one capability fetch and one site load shared by
     * every check. Because of &&, a disabled check gives false without running isAllowed. For
     * example, when the change-owner setting is NotEnabled, CHANGE_OWNER is false and no project
     * lookup is made.
     */
    public Map<ContentAction, Boolean> getActionsMap(IAuthenticatedUser user, PublishedConnection pconn) {
        final Map<Cap, EffectivePermissionReason> capabilitiesMap = getUserCapabilities(user, pconn.getId(), AuthorizableType.VIRTUALCONNECTION);

        final Map<ContentAction, Boolean> actions = new HashMap<>();
        final ISite site = m_siteService.getSite(user, pconn.getSiteId());
        for (Map.Entry<ContentAction, IPublishedConnectionActionPermissionsCheck> entry : m_actionPermissionCheckers.entrySet()) {
            actions.put(entry.getKey(), entry.getValue().isEnabled() && entry.getValue().isAllowed(user, capabilitiesMap, pconn, site));
        }
        // SHARE has no checker and is added after the loop, so it is true for every user and
        // connection.
        actions.put(ContentAction.SHARE, true);
        return actions;
    }

    /**
     * Contract for one action: isEnabled is a switch that does not depend on the user, and
     * isAllowed decides for one user from the precomputed capabilities, the connection and its
     * site.
     */
    public interface IPublishedConnectionActionPermissionsCheck {
        boolean isEnabled();
        boolean isAllowed(final IAuthenticatedUser user, final Map<Cap, EffectivePermissionReason> capabilitiesUserHas, final PublishedConnection conn, final ISite site);
    }

    /**
     * Combines the app-wide change-owner setting with the connection owner, the project owner and
     * project leadership, then lets the inherited SetOwnerCheck logic make the decision.
     */
    public class PublishedConnectionSetOwnerCheck extends SetOwnerCheck implements IPublishedConnectionActionPermissionsCheck {
        public PublishedConnectionSetOwnerCheck() {
            super(m_authorizationService);
        }

        @Override
        public boolean isEnabled() {
            // Turned off only when the configured setting is NotEnabled; every other setting value
            // leaves the action on.
            return getChangeOwnerSetting(m_appConfig) != ChangeOwnerSetting.NotEnabled;
        }

        @Override
        public boolean isAllowed(final IAuthenticatedUser user, final Map<Cap, EffectivePermissionReason> capabilitiesUserHas, final PublishedConnection pconn, final ISite site) {
            // The connection and its parent project are loaded as the site's service process user,
            // not as the caller.
            int siteId = site.getId();
            final IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
            final IProject project = m_projectService.getParentProjectForContentItem(serviceUser, m_publishedConnectionService.getPublishedConnectionById(serviceUser, pconn.getId()));
            // Passes the caller, the connection owner, the project owner, whether the caller leads
            // this single project, and the current setting to the inherited overload.
            return isAllowed(user, pconn.getOwnerId(), project.getOwnerId(),
                    m_authorizationService.userIsProjectLeaderOfProjects(user, List.of(project.getId())),
                    getChangeOwnerSetting(m_appConfig));
        }
    }

    /**
     * Guards version management with the site flag, the personal-space rule, publish rights and
     * the inherited capability test.
     */
    public class PublishedConnectionVersionManagementCheck extends CapabilityChecks implements IPublishedConnectionActionPermissionsCheck {
        public PublishedConnectionVersionManagementCheck(List<Cap> requiredCapabilities) {
            super(requiredCapabilities, m_authorizationService);
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isAllowed(final IAuthenticatedUser user, final Map<Cap, EffectivePermissionReason> capabilitiesUserHas, final PublishedConnection pconn, final ISite site) {
            // Unlike the owner and extract checks, this one resolves the parent project as the
            // calling user, from a connection view built by the factory.
            IProject project = m_projectService.getParentProjectForContentItem(user, m_publishedConnectionImplFactory.build(user, pconn));
            // Version history must be enabled on the site. If it is, content in the caller's
            // personal space is enough; otherwise the caller must be able to publish to the parent
            // project and also hold the required capabilities.
            return site.isVersionHistoryEnabled() && (isContentInPersonalSpace(user, ContentType.VIRTUALCONNECTION, pconn.getId(), site.getId()) || (m_authorizationService.verifyUserCanPublishToProject(user, project.getId()) && isAllowed(capabilitiesUserHas)));
        }
    }

    /**
     * Turns a null DAO result into an empty Optional, so a connection with no active revision
     * reads as absent rather than null.
     */
    private Optional<Revision> findActiveRevision(PublishedConnection pconn) {
        final Revision revision = m_revisionDao.findActiveRevisionForPublishedConnection(pconn.getSiteId(), pconn.getId());

        return Optional.ofNullable(revision);
    }

    class PublishedConnectionManageExtractCheck implements IPublishedConnectionActionPermissionsCheck {
        @Override
        public boolean isAllowed(final IAuthenticatedUser user, final Map<Cap, EffectivePermissionReason> capMap, final PublishedConnection publishedConnection, final ISite site) {
            // As in the owner check, the connection and its project are loaded as the site's
            // service process user.
            final IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(site.getId());
            final IProject project = m_projectService.getParentProjectForContentItem(serviceUser, m_publishedConnectionService.getPublishedConnectionById(serviceUser, publishedConnection.getId()));

            // A connection with no parent project can never have its extract managed.
            if (project == null) {
                return false;
            }

            // When there is no active revision, the result counts as extract disabled and the
            // method returns false before any owner or leader check.
            final boolean extractEnabled = findActiveRevision(publishedConnection)
                    .map(Revision::isExtractEnabled)
                    .orElse(false);

            if (!extractEnabled) {
                return false;
            }

            // Once there is a project and an extract-enabled revision, the inherited check decides
            // from the connection owner, the project owner, the project id and the site id.
            return checkAdminOwnerOrProjectLeader(user, publishedConnection.getOwnerId(), project.getOwnerId(), project.getId(), site.getId());
        }

        @Override
        public boolean isEnabled() {
            return true;
        }
    }

    /**
     * Generic check that decides from the capability map alone through the inherited
     * CapabilityChecks logic; the user, connection and site are not used.
     */
    class PublishedConnectionCapabilityChecks extends CapabilityChecks implements IPublishedConnectionActionPermissionsCheck {
        public PublishedConnectionCapabilityChecks(List<Cap> requiredCapabilities) {
            super(requiredCapabilities, m_authorizationService);
        }

        @Override
        public boolean isAllowed(final IAuthenticatedUser user, Map<Cap, EffectivePermissionReason> capMap, final PublishedConnection publishedConnection, final ISite site) {
            return super.isAllowed(capMap);
        }

        @Override
        public boolean isEnabled() {
            // Capability-based actions have no switch of their own, so they are always on.
            return true;
        }
    }
}
