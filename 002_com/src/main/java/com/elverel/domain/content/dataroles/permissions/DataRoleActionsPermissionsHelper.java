package com.elverel.domain.content.dataroles.permissions;

import com.google.common.collect.Maps;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.content.BaseActionsPermissionsHelper;
import com.elverel.domain.content.CapabilityChecks;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dataroles.DataRoleImpl;
import com.elverel.domain.content.dataroles.entity.DataRoleEntity;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Content item actions permissions helper for data roles. Permissions are configured using a map
 * indexed by ContentAction.
 * That map flags whether an action is enabled or not, or under which conditions a user can perform an action
 * It provides an API to retrieve this information and an API to check the
 * ability of particular user to perform an action on particular data role.
 */
@Component
public class DataRoleActionsPermissionsHelper extends BaseActionsPermissionsHelper {
    private final IProjectService m_projectService;
    private final ISiteService m_siteService;
    private final IFeatureActivationService m_featureActivationService;
    private final ILocationService m_locationService;

    /**
     * Constructor
     *
     * @param authorizationService - Service for checking authz.
     * @param projectService - Service for project operations.
     * @param siteService - Service for site operations.
     * @param featureActivationService - Service for feature activation lookups.
     * @param locationService - Service for content location lookups.
     */
    @Autowired
    public DataRoleActionsPermissionsHelper(
            final IAuthorizationService authorizationService,
            final IProjectService projectService,
            final ISiteService siteService,
            final IFeatureActivationService featureActivationService,
            @Lazy final ILocationService locationService) {
        super(authorizationService, featureActivationService, locationService);
        m_projectService = projectService;
        m_siteService = siteService;
        m_featureActivationService = featureActivationService;
        m_locationService = locationService;
    }

/////////////////////////////////////////////////////////////////////////
//DECLARATIONS
/////////////////////////////////////////////////////////////////////////

    /**
     * Map of ContentAction -> IDataRoleActionPermissionsCheck objects, used for all
     * the detailed checks.
     */
    private Map<ContentAction, IDataRoleActionPermissionsCheck> m_actionPermissionCheckers = Maps.newHashMap();

    /**
     * Every check gets the capability map that was already fetched for the user and data role, so
     * a check never needs to look capabilities up again. isEnabled gates the result in
     * getActionsMap only.
     */
    public interface IDataRoleActionPermissionsCheck {
        boolean isEnabled();
        boolean isAllowed(IAuthenticatedUser user, Map<Cap, IPermission.EffectivePermissionReason> capabilitiesUserHas, DataRoleEntity dataRole,
                ISite site);
    }

    /**
     * This is an inner class because it needs the enclosing helper's authorization service. Only
     * the capability map decides the result; the user, data role and site are ignored.
     */
    public class DataRoleCapabilityChecks extends CapabilityChecks implements IDataRoleActionPermissionsCheck {

        public DataRoleCapabilityChecks(final List<Cap> capabilities) {
            super(capabilities, m_authorizationService);
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isAllowed(
            final IAuthenticatedUser user,
            final Map<Cap, IPermission.EffectivePermissionReason> capabilitiesUserHas,
            final DataRoleEntity dataRole,
            final ISite site) {

            return isAllowed(capabilitiesUserHas);
        }
    }

    /**
     * Handles whether the current item can be assigned to a different user.
     */
    public class DataRoleSetOwnerCheck implements IDataRoleActionPermissionsCheck {

        @Override
        public boolean isEnabled() {
            return true; // everything here is enabled
        }

        @Override
        public boolean isAllowed(
            final IAuthenticatedUser user,
            final Map<Cap, IPermission.EffectivePermissionReason> capabilitiesUserHas,
            final DataRoleEntity dataRole,
            final ISite site) {

            // Both lookups run as the site's service process user, so their result does not depend
            // on what the caller can read.
            final int siteId = site.getId();
            final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
            final IProject project = m_projectService.getParentProjectForContentItem(serviceProcessUser, new DataRoleImpl(dataRole, null, null, 0));

            // Content in a personal space never gets a new owner, even for an admin. Because of
            // the short-circuit, the owner and project-leader check only runs outside personal
            // spaces.
            return !isContentInPersonalSpace(serviceProcessUser, ContentType.DATAROLE, dataRole.getId(), siteId) &&
                   checkAdminOwnerOrProjectLeader(user, dataRole.getOwnerId(), project.getOwnerId(), project.getId(), siteId);
        }
    }

    /**
     * Handles whether the data role can be shared
     */
    public class DataRoleShareCheck implements IDataRoleActionPermissionsCheck {

        @Override
        public boolean isEnabled() {
            return true; // everything here is enabled
        }

        @Override
        public boolean isAllowed(
            final IAuthenticatedUser user,
            final Map<Cap, IPermission.EffectivePermissionReason> capabilitiesUserHas,
            final DataRoleEntity dataRole,
            final ISite site) {

            final int siteId = site.getId();
            final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

            // There is no capability check here. Sharing depends only on the data role being
            // outside a personal space.
            return !isContentInPersonalSpace(serviceProcessUser, ContentType.DATAROLE, dataRole.getId(), siteId);
        }
    }

    /**
    * Sets up the individual checks for accepting an action or not
    */
    @PostConstruct
    public void initializeActionPermissionCheckers() {
        // This runs once after constructor injection and registers exactly six actions. Any other
        // action is missing from getActionsMap and throws NullPointerException in isActionEnabled
        // and canPerformAction.
        m_actionPermissionCheckers.put(ContentAction.DELETE, new DataRoleCapabilityChecks(Collections.singletonList(Cap.delete))
        );

        m_actionPermissionCheckers.put(ContentAction.CHANGE_PERMISSIONS, new DataRoleCapabilityChecks(Collections.singletonList(Cap.change_permissions))
        );

        m_actionPermissionCheckers.put(ContentAction.CHANGE_OWNER, new DataRoleSetOwnerCheck());


        m_actionPermissionCheckers.put(ContentAction.CHANGE_NAME, new DataRoleCapabilityChecks(Collections.singletonList(Cap.write))
        );

        m_actionPermissionCheckers.put(ContentAction.CHANGE_PROJECT, new DataRoleCapabilityChecks(Collections.singletonList(Cap.change_hierarchy))
        );

        m_actionPermissionCheckers.put(ContentAction.SHARE, new DataRoleShareCheck()
        );
    }


/////////////////////////////////////////////////////////////////////////
// Public methods
/////////////////////////////////////////////////////////////////////////

    /**
     * Public method to retrieve a map of booleans indicating the user's ability to perform each
     * action on a data role
     *
     * @param user        user we are checking access to.
     * @param dataRole - data role entity in question.
     *
     * @return map with ContentAction -> Boolean (whether that
     * action is allowed) for this particular data role.
     */
    public Map<ContentAction, Boolean> getActionsMap(
        final IAuthenticatedUser user,
        final DataRoleEntity dataRole) {

        // Capabilities are fetched once and shared by every check in the loop below.
        final Map<Cap, IPermission.EffectivePermissionReason> capabilitiesMap = getUserCapabilities(user, dataRole.getId(), AuthorizableType.DATAROLE);

        final Map<ContentAction, Boolean> actions = new HashMap<>();

        final ISite site = m_siteService.getSite(user, dataRole.getSiteId());

        // The result has one entry per registered action, and the HashMap iteration order is
        // unspecified.
        for (final Map.Entry<ContentAction, IDataRoleActionPermissionsCheck> entry : m_actionPermissionCheckers.entrySet()) {
            // A disabled action maps to false without running isAllowed.
            actions.put(entry.getKey(),
                    entry.getValue().isEnabled() && entry.getValue().isAllowed(user, capabilitiesMap, dataRole, site));
        }

        return actions;
    }

    /**
     * Returns whether or not a particular ContentAction is enabled for data roles.
     *
     * @param action action we are checking if is enabled or not.
     *
     * @return true if that action is enabled for data roles, false otherwise.
     * @throws NullPointerException if the action has no registered check.
     */
    public boolean isActionEnabled(final ContentAction action) {
        return m_actionPermissionCheckers.get(action).isEnabled();
    }

    /**
     * public method to get a user's ability to perform a particular action on a data role
     *
     * @param action action to be checked
     * @param user   the user we're checking
     * @param dataRole   domain entity for the data role
     * @return boolean - whether action is allowed.
     */
    public boolean canPerformAction(
        final ContentAction action,
        final IAuthenticatedUser user,
        final DataRoleEntity dataRole) {

        // A service process user passes before any lookup, even for an action that has no
        // registered check.
        if (user.isServiceProcessUser()) {
            return true;
        }

        final Map<Cap, IPermission.EffectivePermissionReason> capabilitiesMap =
                getUserCapabilities(user, dataRole.getId(), AuthorizableType.DATAROLE);

        final ISite site = m_siteService.getSite(user, dataRole.getSiteId());

        // isEnabled is not consulted here, unlike in getActionsMap.
        return m_actionPermissionCheckers.get(action).isAllowed(user, capabilitiesMap, dataRole, site);
    }
}
