package com.elverel.api.rest.permissions;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Maps;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.util.Grantee;
import com.elverel.api.rest.util.GranteeViewModel;
import com.elverel.api.rest.util.RestApiCapability;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiPermission;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.util.ClientAppUtils;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.ContainerType;
import com.elverel.domain.authorization.ExplicitPermission;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.ICapability;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.authorization.IPermissionTemplate;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A class for permissions handling.
 */
@Component
public class RestApiPermissionHelper
{

    private final IAuthorizationService m_authorizationService;
    private final IGroupService m_groupService;
    private final IUserService m_userService;
    private final Logger m_logger = LoggerFactory.getLogger(RestApiPermissionHelper.class);

    @Autowired
    public RestApiPermissionHelper(
            IAuthorizationService authorizationService,
            IGroupService groupService,
            IUserService userService
    )
    {
        m_authorizationService = authorizationService;
        m_groupService = groupService;
        m_userService = userService;
    }

    /**
     * Converts explicit permissions into the corresponding user or group view model.
     *
     * @param permissions The explicit permissions to be converted
     * @return A list of the converted view models
     */
    List<GranteeViewModel> convertExplicitPermissionToGranteeViewModel(IAuthenticatedUser authenticatedUser, List<ExplicitPermission> permissions)
    {
        List<GranteeViewModel> granteeViewModels = new ArrayList<GranteeViewModel>();
        // The permissions are split into one map per grantee type. A group and a user that share
        // the same numeric id therefore never merge their lists.
        Map<Integer, List<RestApiPermission>> groupPermissions = groupPermissionsByGrantee(permissions, IPermission.GranteeType.Group);
        Map<Integer, List<RestApiPermission>> userPermissions = groupPermissionsByGrantee(permissions, IPermission.GranteeType.User);

        // Only ids that still have at least one REST-exposed permission are looked up. A grantee
        // whose capabilities were all skipped produces no view model.
        List<IGroup> groups =
                CheckedExceptionHandler.wrapUserVisibilityException(() -> m_groupService.getGroupsByIds(authenticatedUser, groupPermissions.keySet()));

        Collection<IUser> users =
                CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUsersForIds(authenticatedUser, userPermissions.keySet()));

        // Output order is all groups first, then all users, each in the order the service returns
        // them. Only grantees the services return appear in the result.
        for (IGroup group : groups)
        {
            GranteeViewModel granteeViewModel = new GranteeViewModel(group.getId(), group.getLuid(), IPermission.GranteeType.Group, groupPermissions.get(group.getId()));
            granteeViewModels.add(granteeViewModel);
        }

        for (IUser user : users)
        {
            GranteeViewModel granteeViewModel = new GranteeViewModel(user.getId(), user.getLuid(), IPermission.GranteeType.User, userPermissions.get(user.getId()));
            granteeViewModels.add(granteeViewModel);
        }
        return granteeViewModels;
    }

    /**
     * creates and returns ExplicitPermission object for with given parameters.
     *
     * @param capability     Capability
     * @param grantee        The grantee the permission is for
     * @param projectLuid    Luid used in the error message
     * @param capabilityMode The capability mode as a string
     *
     * @return ExplicitPermission object
     */
    @VisibleForTesting
    public ExplicitPermission generateExplicitPermission(ICapability capability, Grantee grantee, String projectLuid, String capabilityMode)
    {
        try  {
            // The mode depends on both the string and the grantee type, so the same capabilityMode
            // text can be accepted for one grantee type and rejected for the other.
            final IPermission.ExplicitPermissionMode mode =  RestApiUtils.getPermissionFromStringAndGranteeType(capabilityMode, grantee.getGranteeType());
            ExplicitPermission explicitPermission =
                    new ExplicitPermission(grantee.getId(), grantee.getGranteeType(),
                            capability, mode);

            return explicitPermission;
        } catch (InvalidParameterException e) {
            // An unrecognised mode becomes a bad request with code PERMISSION_NOT_FOUND. The
            // message key follows the grantee type: a User grantee gives
            // "errors.resource_not_found.detail.permission.project.user". The key is filled with
            // projectLuid, the capability name, the grantee luid and capabilityMode, in that
            // order.
            throw new BadRequestRestException(RestApiErrorResponseCode.PERMISSION_NOT_FOUND,
                    String.format("errors.resource_not_found.detail.permission.project.%s", grantee.getGranteeType().name().toLowerCase()),
                    e, projectLuid, capability.getCap().name(), grantee.getLuid(), capabilityMode);
        }

    }
    /**
     * Fetches all permission templates for the given container and template type.
     *
     * @param projectId         Id of the container to fetch templates for.
     * @param projectType       Type of the container
     * @param authenticatedUser The authenticated user
     * @param templateType      Type of the templates to fetch
     *
     * @return A list of grantee view model objects.
     */
    @VisibleForTesting
    public List<GranteeViewModel> getPermissionTemplates(int projectId, ContainerType projectType, IAuthenticatedUser authenticatedUser, IPermissionTemplate.TemplateType templateType)
    {
        // Get the permission templates
        List<IPermissionTemplate> templatePermissions = m_authorizationService.fetchPermissionTemplates(authenticatedUser, templateType, projectId, projectType);

        // Serialize the response
        return convertPermissionTemplateToGranteeViewModel(authenticatedUser, templatePermissions);

    }

    /**
     * Converts Permission template into the corresponding user or group view model.
     *
     * @param templates The permission templates to be converted
     * @return A list of the converted view models
     */
    List<GranteeViewModel> convertPermissionTemplateToGranteeViewModel(IAuthenticatedUser authenticatedUser, List<IPermissionTemplate> templates)
    {
        // Templates are turned into explicit permissions first, so they go through the same
        // grouping, capability filtering and user/group lookup as content permissions.
        List<ExplicitPermission> explicitPermissions = ClientAppUtils.convertPermissionTemplateToExplicitPermission(templates);
        return convertExplicitPermissionToGranteeViewModel(authenticatedUser, explicitPermissions);

    }

    /**
     * Get all grantee permissions configured for a content type (e.g., workbook).
     *
     * @param authenticatedUser  The authenticated user
     * @param contentType      The content type
     * @param contentId        The content id
     * @param contentLuid      The content luid
     * @return A list of grantee view model objects.
     */
    public List<GranteeViewModel> getGranteePermissionsForContent(
            final IAuthenticatedUser authenticatedUser,
            AuthorizableType contentType,
            int contentId,
            String contentLuid)
            throws ResourceNotFoundRestException
    {

        Collection<IPermission> permissions;
        try
        {
            // The authorization service takes a collection, so the single content id is wrapped in
            // a one-element list.
            permissions = m_authorizationService.fetchPermissionsForContents(
                    authenticatedUser,
                    contentType,
                    Collections.singletonList(contentId));
        }
        catch (PermissionDeniedException e)
        {
            // A denied fetch becomes a forbidden response. The key is built from the lowercased
            // content type: if its toString were "Workbook", the key would be
            // "errors.forbidden.detail.workbook.query_permissions". The key is filled with the
            // caller's name and the content luid.
            throw new ForbiddenRestException(
                    RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail." + contentType.toString().toLowerCase() + ".query_permissions",
                    e,
                    authenticatedUser.getName(),
                    contentLuid);
        }

        List<ExplicitPermission> explicitPermissions = ClientAppUtils.convertPermissionToExplicitPermission(permissions);
        return convertExplicitPermissionToGranteeViewModel(authenticatedUser, explicitPermissions);
    }

    /**
     * Group permissions from a list of ExplicitPermission by their grantee ids.
     *
     * @param permissions The explicit permissions to group
     * @return The REST API permissions of the given grantee type, keyed by grantee id
     */
    Map<Integer, List<RestApiPermission>> groupPermissionsByGrantee(List<ExplicitPermission> permissions, IPermission.GranteeType granteeType)
    {
        // A HashMap, so grantee ids come back in no set order. Within one grantee, permissions
        // keep the order of the input list.
        Map<Integer, List<RestApiPermission>> granteePermissions = Maps.newHashMap();

        for (ExplicitPermission permission : permissions)
        {
            // Permissions of the other grantee type are skipped here, which lets the caller build
            // one map per type from the same list.
            if (permission.getGranteeType() != granteeType)
            {
                continue;
            }

            // Capabilities the REST API does not expose map to null. They are dropped and only
            // logged at debug level, so they never reach the response.
            RestApiCapability capability = RestApiCapability.fromCapability(permission.getCap().getCap());
            // If we don't find the capability then it's not a capability that the REST API exposes.
            if (capability == null)
            {
                m_logger.debug("Skipped over permission with capability " + permission.getCap().toString() + ", because it is not supported by the REST API.");
                continue;
            }

            // Only allowed versus not allowed survives. Any mode whose isAllowed is false is
            // reported as a deny.
            RestApiPermission restApiPermission = new RestApiPermission(capability, permission.getPerm().isAllowed());
            // The list is created the first time a grantee id is seen, so every key in the
            // returned map has a non-empty list.
            if (!granteePermissions.containsKey(permission.getGranteeId()))
            {
                granteePermissions.put(permission.getGranteeId(), new ArrayList<RestApiPermission>());
            }

            granteePermissions.get(permission.getGranteeId()).add(restApiPermission);
        }

        return granteePermissions;
    }
}
