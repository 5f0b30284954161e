package com.elverel.domain.content.util;

import com.google.common.collect.Sets;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.ContainerType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.PermissionData;
import com.elverel.domain.authorization.PermissionSetClass;
import com.elverel.domain.authorization.PermissionSetParams;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IAuthorizable;
import com.elverel.domain.content.permissions.PermissionDataParams;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.projects.ProjectContainer;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionsUtils
{
    /**
     * Gets a list of PermissionSetParams for content and container.
     * Used to check the applicable permissions for us.
     */
    public static List<PermissionSetParams> getPermissionSetParamsForContentAndContainer(AuthorizableType authorizableType, int authorizableId, int containerId, ContainerType containerType)
    {
        // The content's own VIEW set always comes first. Project leader and inherited project
        // leader sets are added only for Project containers, so content in other containers is
        // checked against its VIEW set alone.
        List<PermissionSetParams> permissionSetParamsList = new ArrayList<PermissionSetParams>();
        permissionSetParamsList.add(new PermissionSetParams(authorizableType, authorizableId, PermissionSetClass.VIEW));
        if (containerType == ContainerType.Project)
        {
            permissionSetParamsList.add(new PermissionSetParams(AuthorizableType.PROJECT, containerId, PermissionSetClass.PROJECT_LEADER));
            permissionSetParamsList.add(new PermissionSetParams(AuthorizableType.PROJECT, containerId, PermissionSetClass.INHERITED_PROJECT_LEADER));
        }
        return permissionSetParamsList;
    }

    /**
     * Constructs a map of content luid to PermissionData from permission information.
     */
    public static Map<String, PermissionData> constructPermissionDataForContent(Map<Integer, String> contentIdToLuidMap,
                                                                               Map<Integer, Set<Integer>> contentIdToPermissionSetIdsMap,
                                                                               Map<Integer, Set<Integer>> contentIdToRoleIdsMap)
    {
        // Null input returns null, not an empty map. contentIdToRoleIdsMap is not checked, so it
        // must be non-null.
        if (contentIdToLuidMap == null || contentIdToPermissionSetIdsMap == null)
        {
            return null;
        }

        Map<String, PermissionData> permissionDataMap = new HashMap<String, PermissionData>();
        for (Map.Entry<Integer, String> entry : contentIdToLuidMap.entrySet())
        {
            PermissionData permissionData = new PermissionData();
            // IDs missing from the permission or role map get null sets, not empty ones.
            permissionData.setDirectPermissionIds(contentIdToPermissionSetIdsMap.get(entry.getKey()));
            permissionData.setDirectRoleIds(contentIdToRoleIdsMap.get(entry.getKey()));
            // Results are keyed by LUID. Two IDs sharing a LUID would leave only the last one's
            // data.
            permissionDataMap.put(entry.getValue(), permissionData);
        }
        return permissionDataMap;
    }

    /**
     * Gets permissions data for simple authorizables (authorizable = workbooks, datasources, etc (no containers, tables nor columns)).
     *
     * @param authUser              The authenticated user.
     * @param authorizationService  The authorization service used to look up the permission sets.
     * @param locationService       The location service to get project container information for the simple authorizables.
     * @param authorizables         List of simple authorizables. Null authorizables are skipped.
     * @param authorizableType      Authorizable type of each element of authorizables list.
     * @param optionalParams        Any optional parameters for getting permissions data.
     * @return Map of authorizables Luids to PermissionData.
     */
    public static Map<String, PermissionData> getPermissionsDataForSimpleAuthorizables(IAuthenticatedUser authUser,
                                                                                       IAuthorizationService authorizationService,
                                                                                       ILocationService locationService,
                                                                                       List<? extends IAuthorizable> authorizables,
                                                                                       AuthorizableType authorizableType,
                                                                                       PermissionDataParams optionalParams)
    {
        // Null or empty input returns a new empty map without calling either service.
        if (authorizables == null || authorizables.isEmpty())
        {
            return new HashMap<String, PermissionData>();
        }

        Map<Integer, String> idToLuidMap = new HashMap<Integer, String>();
        Map<Integer, List<PermissionSetParams>> permissionSetsParams = new HashMap<Integer, List<PermissionSetParams>>();
        Map<Integer, Set<Integer>> contentToRoleIdMap =  new HashMap<Integer, Set<Integer>>();
        // Role data is collected only when optionalParams is given and asks for it.
        boolean includeRoleData = optionalParams != null && optionalParams.includeRoleData;

        for (IAuthorizable authorizable : authorizables)
        {
            if (authorizable == null)
            {
                continue;
            }
            // The container lookup below turns authorizableType into a ContentType through its
            // string form. It depends on the two enums having matching names.
            idToLuidMap.put(authorizable.getId(), authorizable.getAuthorizableLuid());

            // Get Container information for the simple authorizable (workbook, datasource, etc) to decide if to perform Project Leader permission check.
            IContainer container = locationService.getContainerForContent(authUser, new ContentParams(authorizable.getId(), ContentType.fromString(authorizableType.toString())));
            ContainerType containerType = locationService.getAuthorizationContainerType(container.getContainerType());
            permissionSetsParams.put(authorizable.getId(), PermissionsUtils.getPermissionSetParamsForContentAndContainer(
                    authorizableType, authorizable.getId(), container.getId(), containerType));

            if (includeRoleData)
            {
                int containerOwnerId;
                // Get container owner if we can else use owner of that content.
                if (containerType == ContainerType.Project)
                {
                    // This cast holds only while Project containers are ProjectContainer
                    // instances.
                    containerOwnerId = ((ProjectContainer) container).getOwnerId();
                }
                else
                {
                    containerOwnerId = authorizable.getOwnerId();
                }
                // The set holds the content owner and the container owner. When they are the same
                // user, it holds one id.
                contentToRoleIdMap.put(authorizable.getId(), Sets.newHashSet(authorizable.getOwnerId(), containerOwnerId));
            }
        }

        // One batched lookup covers all authorizables, keyed by content id.
        Map<Integer, Set<Integer>> permissionSetIds = authorizationService.getPermissionSetsForAuthorizables(
                authUser, authorizableType, permissionSetsParams);

        // When role data is off, contentToRoleIdMap is empty, not null, so every entry gets a null
        // role set.
        Map<String, PermissionData> luidToPermissionData =
                PermissionsUtils.constructPermissionDataForContent(idToLuidMap, permissionSetIds, contentToRoleIdMap);
        return luidToPermissionData;
    }
}
