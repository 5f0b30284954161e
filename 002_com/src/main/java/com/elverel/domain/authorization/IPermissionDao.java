package com.elverel.domain.authorization;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.authorization.entity.Permission;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.content.IAuthorizable;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Data access for Permission rows. Several methods are overloaded and differ only by parameter
 * types. For copyPermissions, an int source picks the single copy and a List<Integer> picks the
 * bulk copy. For deletePermissions, an AuthorizableType with a List deletes by authorizable, a
 * GranteeType with an int deletes by grantee, and an Integer, type and Set deletes only matching
 * explicit permissions. Changing a parameter type can therefore route existing calls to a
 * different overload without a compile error. The fetch methods take siteIds or a siteId to scope
 * results, and the inserts take a siteId that must match the site when a capability is
 * site-specific. The delete methods take no site at all, so their scope comes only from the IDs
 * passed. The bulk copyPermissions expects srcIds in data source index order, so reordering the
 * list changes which source maps to which destination connection.
 */
public interface IPermissionDao extends IBaseDao<Permission>
{

    /**
     * Fetches all permissions matching the criteria.
     *
     * @param authorizableId      The ID of the authorizable (Workbook, Project, Data Source, etc.).
     * @param authorizableType    The {@link AuthorizableType} of the permissions to be fetched.
     * @param siteIds             The sites to get permissions for.
     * @return a list of {@link Permission} associated with the authorizable
     */
    List<Permission> fetchAllPermissionsForAuthorizable(int authorizableId,
                                                        AuthorizableType authorizableType,
                                                        Collection<Integer> siteIds);

    /**
     * Fetches all permissions matching the criteria.
     *
     * @param authorizable The Authorizable (Workbook, Project, Datasource, etc) with an ID
     * @param siteIds             The sites to get permissions for.
     * @return the list of {@link Permission} associated with the authorizable
     */
    List<Permission> fetchAllPermissionsForAuthorizable(IAuthorizable authorizable,
                                                        Collection<Integer> siteIds);

    /**
     * Fetches all permissions matching the criteria.
     *
     * @param authorizableType IDashboard, IWorkbook, or IDatasource
     * @param authorizableIds IDs of the Dashboards, Workbooks, or Datasources
     * @param siteIds             The sites to get permissions for.
     * @return a list of {@link Permission} associated with the authorizables of the given type
     */
    List<Permission> fetchAllPermissionsForAuthorizables(AuthorizableType authorizableType,
                                                         Collection<Integer> authorizableIds,
                                                         Collection<Integer> siteIds);

    /**
     * Fetches all permissions matching the criteria.
     *
     * @param authorizableType The type of the resource whose permissions are being fetched.
     * @param granteeType      USER or GROUP.
     * @param granteeIds       The users or groups for which permissions are being fetched.
     * @param governorIds      Field used to specify the authorizables whose permissions are fetched.
     * @param capIds           The permission capabilities for which permissions are being fetched.
     * @param siteId           The site id to fetch permissions for - must be one that the user has access to
     * @return a list of distinct {@link Permission} which match the criteria. Does not contain duplicates.
     */
    List<Permission> fetchPermissions(AuthorizableType authorizableType,
                                      IPermission.GranteeType granteeType,
                                      Collection<Integer> granteeIds,
                                      Collection<Integer> governorIds,
                                      Collection<Integer> capIds,
                                      int siteId);

    /**
     * Unlike the other fetch methods this takes no site argument, so the project ID alone sets the
     * scope.
     */
    List<Permission> fetchProjectLeaderPermissionsForProject(int projectId);

    /**
     * Copies all permissions from a source to a destination.
     *
     * @param srcType           The type of the source
     * @param srcId             The ID of the source
     * @param dstType           The type of the destination
     * @param dstId             The ID of the destination
     * @param castSiteIDsTo     For data source and workbook connections, will cast site IDs to this value
     */
    void copyPermissions(AuthorizableType srcType,
                         int srcId,
                         AuthorizableType dstType,
                         int dstId,
                         int castSiteIDsTo);

    /**
     * Copies all permissions from many sources to a destination.
     * @param srcType The type of the source
     * @param srcIds An array of source Ids ordered by data source index
     * @param dstType The type of the destination
     * @param dstSiteId The ID of the destination
     * @param castSiteIDsTo for data source and workbook connections, will cast site IDs to this value
     */
    void copyPermissions(AuthorizableType srcType, List<Integer> srcIds, AuthorizableType dstType, int dstSiteId, int castSiteIDsTo);

    /**
     * Deletes all permissions for one type of authorizable for many IDs of that type.
     *
     * @param authType            The {@link AuthorizableType} of the permissions.
     * @param authorizableIds     The IDs of the authorizables whose permissions we wish to delete.
     */
    void deletePermissions(AuthorizableType authType, List<Integer> authorizableIds);

    /**
     * Delete inherited Project Leader permissions for ALL content in the given projects.
     *
     * @param projectIds a list of project ids with inherited project leader permissions that need to be deleted.
     */
    void deleteInheritedProjectLeaderPermissions(final Collection<Integer> projectIds);

    /**
     * Deletes all permissions for one granteeType/granteeId.
     *
     * @param granteeType The {@link IPermission.GranteeType} of the permissions.
     * @param granteeId   The ID of the grantee whose permissions we wish to delete.
     */
    void deletePermissions(IPermission.GranteeType granteeType, int granteeId);

    /**
     * Test whether a given userId is a project leader or project owner.
     *
     * @return true if the user is project leader or project owner for a project.
     */
    boolean isUserProjectLeaderOrProjectOwner(final Integer userId);

    /**
     * Test if user is an inherited project leader for the given project
     */
    boolean isUserInheritedProjectLeader(final int userId, final int projectId);

    /**
     * Whether the user has content in the project or not
     *
     * @return true if user has content in the project, otherwise false
     */
    boolean doesUserOwnContentInProject(int userId, int projectId);

    /**
     * Deletes a set of permissions for a resource.
     * Precondition: This method will only delete permissions if the fields match the permissions passed.
     * If the resource permissions to delete are wrong, no error will be thrown.
     *
     * @param granteeId The id of the grantee to delete permissions for(either a user/group)
     * @param granteeType The type of Authorizable to delete resource permissions for (workbook/datasource, etc)
     * @param existingPermissions This list of permissions already on the granteeId
     */
    void deletePermissions(Integer granteeId,
                           AuthorizableType granteeType,
                           Set<ExplicitPermission> existingPermissions);


    /**
     * Adds the new permissions for the authorizable
     *
     * @param authorizableType The {@link AuthorizableType} of the Authorizable
     * @param authorizableId The id of the authorizable who's permissions we need to add.
     * @param newPermissions The list of new permissions to add
     * @param siteId The site that the insert occurs in. If a capability requires that the permission be
     * specific to the site the insert happens, then this site ID needs to match that.
     */
    void insertPermissions(AuthorizableType authorizableType, int authorizableId, Set<ExplicitPermission> newPermissions, int siteId);

    /**
     * Adds a new permission or updates an existing permission for the provided Authorizable
     * @param authorizableType The {@link AuthorizableType} of the Authorizable
     * @param authorizableId The id of the authorizable who's permissions we need to add.
     * @param newPermission The new permission to add
     * @param siteId The site that the insert occurs in. If a capability requires that the permission be
     * specific to the site the insert happens, then this site ID needs to match that.
     */
    void addOrUpdatePermission(AuthorizableType authorizableType, int authorizableId, ExplicitPermission newPermission, int siteId);

    /**
     * Deletes a single permission for an Authorizable. Any permissions which match the input permission template given will
     * be deleted. It is possible to input a "partial" permission template and have multiple EPs deleted (for example,
     * just the grantee ID, and all the capabilities and logical modes for that grantee will be deleted).
     * @return TRUE if any permissions were deleted
     */
    boolean deletePermissionForAuthorizable(AuthorizableType authorizableType, int authorizableId, ExplicitPermission permissionToDelete);

    /**
     * For a container, determines which of the given content items have permissions
     * that are different from the container's permissions for the given grantees.
     *
     * @param containerType        the type of the container
     * @param containerId          the ID of the container
     * @param contentType          the type of content to be compared - Workbook or DataSource
     * @param contentIds           the IDs of the content that have permissions to be checked.
     * @param granteeIds           the grantees (user or group) to check
     * @return the list of IDs that match the criteria.
     */
    List<Integer> getContentIdsWithDifferentPermissionsFromContainer(final AuthorizableType containerType,
                                                                     final int containerId,
                                                                     final AuthorizableType contentType,
                                                                     final List<Integer> contentIds,
                                                                     final List<Integer> granteeIds);

    /**
     * For the given grantees, compares the permissions of the content with the specified content IDs with
     * the templates of the container. This method is analogous to {@link #getContentIdsWithDifferentPermissionsFromContainer(AuthorizableType, int, AuthorizableType, List, List)},
     * but uses the templates of the container rather than the container's content permissions.
     *
     * @return the list of IDs that match the criteria.
     */
    List<Integer> getContentIdsWithDifferentPermissionsFromContainerTemplates(final IPermissionTemplate.TemplateType templateType, final ContainerType containerType,
                                                                              final int containerId, final AuthorizableType contentType,
                                                                              final List<Integer> contentIds, final List<Integer> granteeIds);
}
