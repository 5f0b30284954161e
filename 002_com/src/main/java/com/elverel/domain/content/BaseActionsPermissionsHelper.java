/*
 * Decides whether a user may act on a resource by trying cheaper checks first. It first checks
 * local admin status (a site admin of the matching site, or any system admin), then whether the
 * user's id matches the resource owner or the project owner, and only then asks the authorization
 * service about project leadership. Subclasses supply the three services once through the
 * constructor and reuse the protected checks. getUserCapabilities wraps the service's bulk
 * capability lookup for a single resource. isContentInPersonalSpace depends on both a feature flag
 * and the location service.
 */
package com.elverel.domain.content;

import com.google.common.collect.Lists;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides common permission checks for the different subjects (server/project/workbook/view/datasource).
 */
public abstract class BaseActionsPermissionsHelper
{
    protected final Logger m_logger = LoggerFactory.getLogger(BaseActionsPermissionsHelper.class);

    /**
     * Used for the bulk capability lookup and for the direct and inherited project-leader queries.
     */
    protected IAuthorizationService m_authorizationService;
    protected IFeatureActivationService m_featureActivationService;
    protected ILocationService m_locationService;

    protected BaseActionsPermissionsHelper(IAuthorizationService authorizationService, IFeatureActivationService featureActivationService,
            ILocationService locationService)
    {
        m_authorizationService = authorizationService;
        m_featureActivationService = featureActivationService;
        m_locationService = locationService;
    }

    /**
     * Wraps the id in a one-element list, runs the bulk lookup and returns only that id's entry
     * from the result map.
     */
    public Map<Cap, IPermission.EffectivePermissionReason> getUserCapabilities(IAuthenticatedUser user, int resourceId,
            com.elverel.domain.authorization.AuthorizableType resourceType)
    {
        List<Integer> resourceIds = Lists.newArrayList(resourceId);
        Map<Integer, Map<Cap, IPermission.EffectivePermissionReason>> userCapabilities =
                m_authorizationService.getUserCapabilitiesForContents(user, resourceType, resourceIds);

        // If the service's result has no entry for this id, Map.get yields null, and that null is
        // returned to the caller unchanged.
        Map<Cap, IPermission.EffectivePermissionReason> capabilitiesMap = userCapabilities.get(resourceId);
        return capabilitiesMap;
    }

    /**
     * The admin and owner checks run first, so the service is queried only for users who are
     * neither admin nor owner.
     */
    protected boolean checkAdminOwnerOrProjectLeader(IAuthenticatedUser user, int resourceOwnerId, int projectOwnerId, int projectId, int siteId)
    {
        boolean isAllowed = isAdminResourceOrProjectOwner(user, resourceOwnerId, projectOwnerId, siteId);
        if (!isAllowed)
        {
            // Asks about direct leadership of this one project; the inherited variant below
            // differs only in the service call it makes.
            if (m_authorizationService.userIsProjectLeaderOfProjects(user, List.of(projectId)))
            {
                m_logger.debug("User " + user.getName() + " is a project leader of the resource's project.");
                return true;
            }
            else
            {
                // A denial is logged at info level, while each success is logged at debug level.
                m_logger.info("User " + user.getName() + " is not an owner of the resource, the resource's project, or a project leader of the " +
                        "project with id " + projectId);
                return false;
            }
        }
        else
        {
            return true;
        }
    }

    /**
     * Follows the same order as checkAdminOwnerOrProjectLeader, but the fallback asks whether the
     * user is an inherited project leader of the project.
     */
    protected boolean checkAdminOwnerOrInheritedProjectLeader(IAuthenticatedUser user, int resourceOwnerId, int projectOwnerId, int projectId,
            int siteId)
    {
        boolean isAllowed = isAdminResourceOrProjectOwner(user, resourceOwnerId, projectOwnerId, siteId);
        if (!isAllowed)
        {
            if (m_authorizationService.userIsInheritedProjectLeaderOfProject(user, projectId))
            {
                m_logger.debug("User " + user.getName() + " is an inherited project leader of the resource's project.");
                return true;
            }
            else
            {
                m_logger.info("User " + user.getName() + " is not an owner of the resource, the resource's project, or an inherited project " +
                        "leader of the project with id " + projectId);
                return false;
            }
        }
        else
        {
            return true;
        }
    }

    /**
     * Returns true on the first match, checking admin, then resource owner, then project owner.
     * Example: a non-admin with user id 7 checks a resource owned by 3 in a project owned by 7 and
     * passes as project owner.
     */
    private boolean isAdminResourceOrProjectOwner(IAuthenticatedUser user, int resourceOwnerId, int projectOwnerId, int siteId)
    {
        int userId = user.getUserId();
        // A site admin passes only when their own site id equals siteId; for example, an admin of
        // site 2 checking site 5 fails here unless they are a system admin.
        if (isContentAdminOrSystemAdmin(user, siteId))
        {
            m_logger.debug("User " + user.getName() + " is an admin");
            return true;
        }
        else
        {
            if (userId == resourceOwnerId)
            {
                m_logger.debug("User " + user.getName() + " is the owner of the resource.");
                return true;
            }
            if (userId == projectOwnerId)
            {
                m_logger.debug("User " + user.getName() + " is the owner of the resource's project.");
                return true;
            }
        }
        return false;
    }

    /**
     * Same admin rule as above, but the project owner is ignored and nothing is logged.
     */
    protected boolean isAdminOrResourceOwner(IAuthenticatedUser user, int resourceOwnerId, int siteId)
    {
        return isContentAdminOrSystemAdmin(user, siteId) ||
                user.getUserId() == resourceOwnerId;
    }

    /**
     * If the user is a site or system admin
     */
    protected boolean isContentAdminOrSystemAdmin(IAuthenticatedUser user, int siteId)
    {
        // Site admin for the site in the request
        return user.isSiteAdmin() && user.getSiteId() == siteId ||
                // System admin for all sites
                user.isSystemAdmin();
    }

    /**
     * Check if a piece of content is in the contextual user's personal space
     */
    protected boolean isContentInPersonalSpace(IAuthenticatedUser user, ContentType contentType, int contentId, int siteId)
    {
        // When the PersonalSpace feature is off for the site, the method returns false without
        // calling the location service.
        if (m_featureActivationService.isFeatureActive("PersonalSpace", siteId))
        {
            ContentParams contentParams = new ContentParams(contentId, contentType);
            // The location lookup takes the user's own site id and the content id and type packed
            // into a ContentParams.
            ContainerType containerType = m_locationService.getContainerTypeForContent(user.getSiteId(), contentParams);
            if (containerType == ContainerType.PERSONAL_SPACE)
            {
                return true;
            }
        }
        return false;
    }
}
