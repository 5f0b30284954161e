package com.elverel.domain.content.publishedconnections.permissions;

import com.google.common.collect.ImmutableList;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.ContainerType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.PermissionData;
import com.elverel.domain.authorization.PermissionSetClass;
import com.elverel.domain.authorization.PermissionSetParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.util.ContentHelper;
import com.elverel.domain.content.util.PermissionsUtils;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Service for permissions on published connections
 */
@Component
public class PermissionsEvaluator {
    /**
     * Every check* method returns normally on success and throws PermissionDeniedException on
     * denial. userIsAuthorizedToEditPconn returns a boolean instead of throwing.
     */
    private final IAuthorizationService m_authService;

    /**
     * Constructor. All parameters are autowired by Spring.
     * @param authService service to find the permission sets of some user
     */
    @Autowired
    public PermissionsEvaluator(final IAuthorizationService authService) {
        m_authService = authService;
    }

    /**
     * Determine whether an authenticated user has read permissions for certain
     * published connections
     *
     * @param actor The authenticated user
     * @param pconnIds The set of pconn LUIDs to verify capabilities on
     * @throws PermissionDeniedException
     */
    public void checkAuthorizedToReadPconnsWithLuids(final IAuthenticatedUser actor, final Collection<UUID> pconnIds) {
        checkAuthorizedForCapacityWithLuids(actor, pconnIds, Cap.read);
    }

    /**
     * Determine whether an authenticated user has read capabilities for a
     * particular pconn
     *
     * @param actor the authenticated user
     * @param pconnId the ID of the pconn to check under
     * @throws PermissionDeniedException
     */
    public void checkAuthorizedToReadPconn(final IAuthenticatedUser actor, final int pconnId) {
        checkAuthorizedForCapacityWithId(actor, pconnId, Cap.read);
    }

    /**
     * Determine whether an authenticated user has read permissions for certain
     * published connections
     *
     * @param actor The authenticated user
     * @param pconnIds The set of pconn IDs to verify capabilities on
     * @throws PermissionDeniedException
     */
    public void checkAuthorizedToReadPconnsWithIds(final IAuthenticatedUser actor, final Collection<Integer> pconnIds) {
        checkAuthorizedForCapacityWithIds(actor, pconnIds, Cap.read);
    }

    /**
     * Only the site role is checked, never a container. Only service process users skip the role
     * check; system admins still go through userSiteRoleAllowsCapability.
     */
    public void checkAuthorizedToCreatePconn(final IAuthenticatedUser actor, final ContentType pconnType) {
        if (m_authService.isAuthenticatedServiceProcessUser(actor)) {
            return;
        }
        if (!m_authService.userSiteRoleAllowsCapability(actor, Cap.create)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Insufficient permissions: User ID " + actor.getUserId() + " doesn't have role to create " + pconnType);
        }
    }

    /**
     * The steps run in this order: bypass for service process users, then the site-role check,
     * then write access on the container if one is given. A null container leaves only the
     * site-role check.
     */
    public void checkAuthorizedToCreatePconnInContainer(final IAuthenticatedUser actor,
                                                         final ContentType pconnType,
                                                         final IContentItem containingItem) {
        if (m_authService.isAuthenticatedServiceProcessUser(actor)) {
            return;
        }
        checkAuthorizedToCreatePconn(actor, pconnType);
        if (containingItem == null) {
            return; // pconn has no parent item, so nothing more to check
        }
        // The container's authorizable type is derived from its content type. The capability
        // required on the container is write, not create.
        if (m_authService.userHasCapabilityForContent(actor.getUserId(),
                                                      ContentHelper.getAuthorizableType(containingItem.getType()),
                                                      containingItem.getId(),
                                                      Cap.write)) {
            return;
        } else {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Insufficient permissions: User ID " + actor.getUserId() + " cannot write to container "
                    + containingItem.getType() + " ID " + containingItem.getId());
        }
    }

    /**
     * Determine whether an authenticated user has capability cap for the pconn
     * specified by some param
     *
     * @param actor The authenticated user
     * @param param The param to identify the pconn
     * @param cap The capability to verify
     * @throws PermissionDeniedException
     */
    private void checkAuthorizedForCapacityWithId(final IAuthenticatedUser actor, final int param, final Cap cap) {
        checkAuthorizedForCapacityWithIds(actor, ImmutableList.of(param), cap);
    }

    /**
     * Determine whether an authenticated user has capability cap for certain
     * published connections
     *
     * @param actor The authenticated user
     * @param pconnIds The set of pconn IDs to verify capabilities on
     * @throws PermissionDeniedException
     */
    private void checkAuthorizedForCapacityWithIds(final IAuthenticatedUser actor,
                                                   final Collection<Integer> pconnIds,
                                                   final Cap cap) {
        // Service process users and system admins pass without any call to the authorization
        // service. This differs from the create checks, where system admins are not exempt.
        if (m_authService.isAuthenticatedServiceProcessUser(actor) || actor.isSystemAdmin()) {
            return;
        }

        // The ids are copied into a new ArrayList before the call. The service returns one boolean
        // for the whole batch, so one denied id fails every id. The exception message lists all
        // requested ids, not only the ones that were denied.
        boolean permissionGranted =
                m_authService.userHasCapabilityForContents(actor, AuthorizableType.VIRTUALCONNECTION,
                                                           new ArrayList<>(pconnIds), cap);
        if (!permissionGranted) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                                String.format("Insufficient permissions: user %d cannot %s for pconn ids %s",
                                                              actor.getUserId(), cap, pconnIds));
        }
    }

    /**
     * Determine whether an authenticated user is authorized to edit the pconn specified by some param
     * @param actor The authenticated user
     * @param param The param to identify the pconn
     * @throws PermissionDeniedException
     */
    public void checkAuthorizedToEditPconn(final IAuthenticatedUser actor, final UUID param) {
        checkAuthorizedForCapacityWithLuid(actor, param, Cap.edit_published_connection);
    }

    /**
     * This runs the same bypass and the same query as checkAuthorizedToEditPconn, but returns
     * false where that method would throw.
     */
    public boolean userIsAuthorizedToEditPconn(final IAuthenticatedUser actor, final UUID pconnId) {
        if (m_authService.isAuthenticatedServiceProcessUser(actor) || actor.isSystemAdmin()) {
            return true;
        }

        boolean permissionGranted =
                m_authService.userHasCapabilityForContentsByLuid(actor, AuthorizableType.VIRTUALCONNECTION,
                        new ArrayList<>(ImmutableList.of(pconnId)), Cap.edit_published_connection);
        return permissionGranted;
    }

    /**
     * Determine whether an authenticated user is authorized to delete the pconn specified by some param
     * @param actor The authenticated user
     * @param param The param to identify the pconn
     * @throws PermissionDeniedException
     */
    public void checkAuthorizedToDeletePconn(final IAuthenticatedUser actor, final UUID param) {
        checkAuthorizedForCapacityWithLuid(actor, param, Cap.delete);
    }

    /**
     * Determine whether an authenticated user has read capability for a
     * particular pconn
     *
     * @param actor the authenticated user
     * @param pconnLuid the LUID of the pconn to check under
     * @throws PermissionDeniedException
     */
    public void checkAuthorizedToReadPconn(final IAuthenticatedUser actor, final UUID pconnLuid) {
        checkAuthorizedForCapacityWithLuid(actor, pconnLuid, Cap.read);
    }

    /**
     * Determine whether an authenticated user has capability cap for the pconn
     * specified by some param
     *
     * @param actor The authenticated user
     * @param param The param to identify the pconn
     * @param cap The capability to verify
     * @throws PermissionDeniedException
     */
    private void checkAuthorizedForCapacityWithLuid(final IAuthenticatedUser actor, final UUID param, final Cap cap) {
        // Guava's ImmutableList.of throws NullPointerException on a null element. A null LUID
        // therefore fails here, before the service-process or system-admin bypass is reached.
        checkAuthorizedForCapacityWithLuids(actor, ImmutableList.of(param), cap);
    }

    /**
     * Determine whether an authenticated user has capability cap for certain
     * published connections
     *
     * @param actor The authenticated user
     * @param pconnIds The set of pconn LUIDs to verify capabilities on
     * @throws PermissionDeniedException
     */
    private void checkAuthorizedForCapacityWithLuids(final IAuthenticatedUser actor,
                                                     final Collection<UUID> pconnIds,
                                                     final Cap cap) {
        if (m_authService.isAuthenticatedServiceProcessUser(actor) || actor.isSystemAdmin()) {
            return;
        }

        boolean permissionGranted = m_authService.userHasCapabilityForContentsByLuid(actor,
                AuthorizableType.VIRTUALCONNECTION, new ArrayList<>(pconnIds), cap);
        if (!permissionGranted) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    String.format("Insufficient permissions: user %d cannot %s for pconn luids %s",
                                  actor.getUserId(), cap, pconnIds));
        }
    }


    /**
     * Verify whether the provided user is a service process user.
     *
     * @param user
     *            The authenticated user
     * @throws PermissionDeniedException
     *             if the user is not a service process user
     */
    public void checkIsServiceProcessUser(final IAuthenticatedUser user) {
        // This reads the flag from the user object itself, unlike the other checks, which ask
        // m_authService.isAuthenticatedServiceProcessUser.
        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User with ID " + user.getUserId() + " is not a service process user.");
        }
    }

    /**
     * Check whether an authenticated user is an admin of a site specified by
     * some id
     *
     * @param actor the authenticated user
     * @param siteId the site the user is expected to be an admin of
     * @throws PermissionDeniedException
     */
    public void checkIsAdminOfSite(final IAuthenticatedUser actor, final int siteId) {
        // System admins and service process users pass for any siteId, including one they are not
        // authenticated on.
        if (actor.isSystemAdmin() || actor.isServiceProcessUser()) {
            return;
        }

        // A site admin must also be authenticated on the requested site. For example, an admin of
        // site 3 asking about site 5 is denied at the next check.
        if (!actor.isSiteAdmin()) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    String.format("Insufficient permissions: non-admin user %d cannot get count of extracted pconns", actor.getUserId()));
        }

        if (actor.getSiteId() != siteId) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    String.format("Insufficient permissions: admin user %d is authenticated on site %d instead of the expected %d",
                                  actor.getUserId(), actor.getSiteId(), siteId));
        }
    }

    /**
     * Returns the direct permission data for a given authorizable and its
     * container.
     *
     * @param user user for determining applicable permission sets
     * @param authorizableId The item to get permissions for
     * @param containerId The id of the item's container
     * @param authorizableType type of target authorizable
     * @param containerType type of the item's container
     *
     * @return The set of permission data available on the content item.
     */
    public PermissionData getPermissionDataByIds(
            final IAuthenticatedUser user,
            final int authorizableId,
            final int containerId,
            final AuthorizableType authorizableType,
            final ContainerType containerType) {

        // Only direct permission set ids are filled in. The returned PermissionData carries
        // nothing else set by this method.
        final Set<Integer> directPermissionSetIds = m_authService.getPermissionSetIdsForAuthorizables(
                user,
                PermissionsUtils.getPermissionSetParamsForContentAndContainer(authorizableType,
                                                                              authorizableId,
                                                                              containerId,
                                                                              containerType));
        final PermissionData permissionData = new PermissionData();
        permissionData.setDirectPermissionIds(directPermissionSetIds);
        return permissionData;
    }

    /**
     * Get a map of the ids of permission sets (grouped by permission set class)
     * that apply to the target authorizable (allowing for project-levelled
     * permissions to apply if the authorizable is the descendant of a project).
     *
     * @param user user for determining applicable permission sets
     * @param parentContainer the authorizable's parent container
     * @param contentItem content item for determining applicable permission sets
     * @return the map of permission sets applying to the source user and object
     */
    public Map<PermissionSetClass, Set<Integer>> getPermissionSetIds(final IAuthenticatedUser user,
                                                                      final IProject parentContainer,
                                                                      final IContentItem contentItem) {
        // The map always has a VIEW entry. PROJECT_LEADER and INHERITED_PROJECT_LEADER are added
        // only when a parent project is given, so the map has 1 entry without a parent and 3 with
        // one. A null contentItem throws NullPointerException.
        AuthorizableType authorizableType = ContentHelper.getAuthorizableType(contentItem.getType());
        Map<PermissionSetClass, Set<Integer>> permissionSetIds = new HashMap<>();
        permissionSetIds.put(PermissionSetClass.VIEW,
                m_authService.getPermissionSetIdsForAuthorizables(user, Collections.singletonList(
                                                                        new PermissionSetParams(authorizableType,
                                                                                                contentItem.getId(),
                                                                                                PermissionSetClass.VIEW))));

        if (parentContainer == null) {
            return permissionSetIds;
        }

        // Both project entries are looked up with this same project id and differ only in
        // permission set class.
        final Integer projectId = parentContainer.getId();
        permissionSetIds.put(PermissionSetClass.INHERITED_PROJECT_LEADER,
                m_authService.getPermissionSetIdsForAuthorizables(user,
                                        Collections.singletonList(new PermissionSetParams(AuthorizableType.PROJECT,
                                                                                                projectId,
                                                                                                PermissionSetClass.INHERITED_PROJECT_LEADER))));

        permissionSetIds.put(PermissionSetClass.PROJECT_LEADER,
                m_authService.getPermissionSetIdsForAuthorizables(user,
                                        Collections.singletonList(new PermissionSetParams(AuthorizableType.PROJECT,
                                                                                                projectId,
                                                                                                PermissionSetClass.PROJECT_LEADER))));
        return permissionSetIds;
    }
}
