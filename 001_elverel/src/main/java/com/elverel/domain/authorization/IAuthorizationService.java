package com.elverel.domain.authorization;

import com.elverel.domain.content.IProject;
import com.elverel.domain.content.IResource;
import com.elverel.domain.content.IResourceName;
import com.elverel.domain.content.ResourceNotFoundException;
import com.elverel.domain.authorization.exceptions.InvalidCapabilityException;
import com.elverel.domain.authorization.exceptions.PermissionConflictException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ILicensingRole;
import com.elverel.domain.user.auth.ISession;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentNode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IUser;
import java.util.UUID;
import com.elverel.domain.content.IAuthorizable;
import com.elverel.domain.content.IContentItem;
import java.util.concurrent.ExecutionException;

/**
 * Methods taking a tracker queue their changes on it; as IAsyncWorker notes, those changes take
 * effect only after commit.
 */
public interface IAuthorizationService {

  /**
   * Resource ids are then tested one at a time through isPermissible on the returned filter.
   */
  default IAuthorizationFilter getPermissibleResourcesFilter(
    IAuthenticatedUser user, IResource.Type resourcesType, List<Cap> requiredCaps) {
    throw new UnsupportedOperationException("getPermissibleResourcesFilter is not available in this version");
  }

  /**
   * Ordering is per resource type and is meant for display.
   */
  default List<IRole> getRolesInDisplayOrder(IResource.Type resourcesType) {
    throw new UnsupportedOperationException("getRolesInDisplayOrder is not available in this version");
  }

  default List<ICapability> getCapabilitiesInDisplayOrder(IResource.Type resourcesType) {
    throw new UnsupportedOperationException("getCapabilitiesInDisplayOrder is not available in this version");
  }

  /**
   * Removes an set of permission entities by resource id and resource type.
   *
   * @param user         user to determine if we should audit this delete
   * @param resourceType the type of resource
   * @param resourceId   the id of the resource
   */
  default void deletePermissionsForResource(IAuthenticatedUser user, IResource.Type resourceType, int resourceId) {
    throw new UnsupportedOperationException("deletePermissionsForResource is not available in this version");
  }

  /**
   * Removes an set of permission entities by grantee type and grantee id.
   *
   * @param user        user performing the deletes
   * @param granteeType the type of grantee
   * @param granteeId   the id of the grantee
   */
  default void deletePermissionsForGrantee(IAuthenticatedUser user, IPermission.GranteeType granteeType, int granteeId) {
    throw new UnsupportedOperationException("deletePermissionsForGrantee is not available in this version");
  }

  /**
   * Looks up by numeric id; the overload below looks up by the Cap enum.
   */
  ICapability getCapability(Integer id);

  ICapability getCapability(Cap cap);

  /**
   * Unlike the lookups above, takes no resource type.
   */
  List<ICapability> getAllCapabilities();

  /**
   * Check if the user has ReadPermission capability for the requested resource. If so, this method will fetch the list of
   * EffectivePermissions & transform that into a list of Permissions
   *
   * @param user
   * @param resourceType
   * @param resourceId
   *
   * @return a list of permissions associated with this resource
   *
   * @throws PermissionDeniedException
   * @throws ResourceNotFoundException
   */
  default Collection<IPermission> fetchPermissionsForResource(
    IAuthenticatedUser user, IResource.Type resourceType, int resourceId)
    throws PermissionDeniedException, ResourceNotFoundException {
    throw new UnsupportedOperationException("fetchPermissionsForResource is not available in this version");
  }

  /**
   * Bulk form of fetchPermissionsForResource; it declares no checked exceptions, unlike the
   * single-resource form.
   */
  default Collection<IPermission> fetchPermissionsForResources(IAuthenticatedUser user, IResource.Type resourceType,
                                                       Collection<Integer> resourceIds) {
    throw new UnsupportedOperationException("fetchPermissionsForResources is not available in this version");
  }

  /**
   * Check for read permission on the requested digest resource. If so, this method will
   * fetch the list of workbook->digest permission templates.
   *
   * @param resourceId
   *
   * @return a list of permissions associated with this resource
   *
   * @throws PermissionDeniedException
   * @throws ResourceNotFoundException
   */
  default List<IPermission> fetchPermissionTemplatesForResource(IAuthenticatedUser user, IResource.Type resourceType, int resourceId)
    throws PermissionDeniedException, ResourceNotFoundException {
    throw new UnsupportedOperationException("fetchPermissionTemplatesForResource is not available in this version");
  }


  /**
   * Check for read permission on the requested digest resource. If so, this method will
   * fetch the list of workbook->digest permission templates.
   *
   * @param templateType
   * @param projectId
   *
   * @return a list of template permissions to be applied to the passed in resource type in the passed in project
   *
   * @throws PermissionDeniedException
   * @throws ResourceNotFoundException
   */
  default List<IPermissionTemplate> fetchPermissionTemplatesForProject(
    final IAuthenticatedUser user, final IPermissionTemplate.TemplateType templateType, final int projectId)
    throws PermissionDeniedException, ResourceNotFoundException {
    throw new UnsupportedOperationException("fetchPermissionTemplatesForProject is not available in this version");
  }


  /**
   * Check if the requesting user has admin privileges. If so, this method will set the provided list of
   * Permissions on the requested resource. Any currently existing permissions will be overwritten.
   *
   * @param tracker
   * @param requestingUser
   * @param resourceType
   * @param resourceId
   * @param currentPermissions
   * @param permissions
   *
   * @throws PermissionDeniedException
   * @throws ResourceNotFoundException
   */
  default void setPermissionsForResource(IPendingItemsTracker tracker, IAuthenticatedUser requestingUser,
                                 IResource.Type resourceType, int resourceId,
                                 Set<ExplicitPermission> currentPermissions, Set<ExplicitPermission> permissions)
    throws PermissionDeniedException, ResourceNotFoundException {
    throw new UnsupportedOperationException("setPermissionsForResource is not available in this version");
  }

  /**
   * Check if the requesting user has admin privileges. If so, this method will set the provided list of
   * Permissions on the requested resource. Any currently existing permissions will be overwritten.
   *
   * @param tracker
   * @param requestingUser
   * @param templateType
   * @param projectId
   * @param currentPermissions
   * @param newPermissions
   *
   * @throws PermissionDeniedException
   * @throws ResourceNotFoundException
   */
default void setPermissionTemplates(IPendingItemsTracker tracker, IAuthenticatedUser requestingUser,
                            IPermissionTemplate.TemplateType templateType, int projectId,
                            Set<ExplicitPermission> currentPermissions, Set<ExplicitPermission> newPermissions)
    throws PermissionDeniedException, ResourceNotFoundException {
  throw new UnsupportedOperationException("setPermissionTemplates is not available in this version");
}

  /**
   * Adds the default permissions for the resource. Assumes no permissions are in place.
   *
   * @param user
   * @param siteId
   * @param resourceId
   * @throws PermissionDeniedException
   * @throws ResourceNotFoundException
   */
  void createDefaultPermissionsForNewDefaultProject(IAuthenticatedUser user, int siteId, int resourceId)
    throws PermissionDeniedException, ResourceNotFoundException;

  /**
   * Add EffectivePermissions for a new resource.
   *
   * @param tracker
   * @param permissions
   *
   * @throws PermissionDeniedException
   * @throws ResourceNotFoundException
   * @throws InvalidCapabilityException
   */
  default void addPermissionsForResource(
    IPendingItemsTracker tracker, IAuthenticatedUser user, IResource.Type resourceType,
    int resourceId, Set<ExplicitPermission> permissions)
    throws PermissionDeniedException, ResourceNotFoundException, InvalidCapabilityException, PermissionConflictException {
    throw new UnsupportedOperationException("addPermissionsForResource is not available in this version");
  }

  /**
   * Template counterpart of addPermissionsForResource; it targets a project and template type
   * instead of a resource id. Duplicate entries in the set collapse under
   * ExplicitPermission.equals, which compares grantee id, grantee type, mode and Cap.
   */
  default void addPermissionTemplates(
    IPendingItemsTracker tracker, IAuthenticatedUser user, IProject project,
    Set<ExplicitPermission> permissions, IPermissionTemplate.TemplateType destTemplateType)
    throws PermissionDeniedException, ResourceNotFoundException, InvalidCapabilityException, PermissionConflictException {
    throw new UnsupportedOperationException("addPermissionTemplates is not available in this version");
  }

  /**
   * Delete a permission for a resource.
   *
   * @param tracker
   * @param user
   * @param resourceType
   * @param resourceId
   * @param permission
   *
   * @return
   *
   * @throws PermissionDeniedException
   */
  default boolean deletePermissionForResource(IPendingItemsTracker tracker, IAuthenticatedUser user,
                                      IResource.Type resourceType, int resourceId, ExplicitPermission permission)
    throws PermissionDeniedException {
    throw new UnsupportedOperationException("deletePermissionForResource is not available in this version");
  }


  /**
   * Fetches effective permissions maxtrix for given arguments. Filters reasons
   * based on what user can see
   */
  default IEffectivePermissionsMatrix getEffectivePermissions(IAuthenticatedUser user, List<Integer> userIds,
                                                      IResource.Type resourceType, List<Integer> resourceIds,
                                                      List<Cap> caps) {
    throw new UnsupportedOperationException("getEffectivePermissions is not available in this version");
  }

  /**
   * Fetches effective permission templates matrix for the given group ids and
   * resource type. Filters reasons based on what user can see
   */
  default IEffectivePermissionsMatrix getEffectivePermissionTemplates(IAuthenticatedUser user,
                                                              List<Integer> groupIds, IPermissionTemplate.TemplateType templateType,
                                                              List<Integer> capIds)
    throws PermissionDeniedException, ResourceNotFoundException {
    throw new UnsupportedOperationException("getEffectivePermissionTemplates is not available in this version");
  }

  /**
   * The capability is passed as an Integer, not as an Cap.
   */
  default boolean userHasCapabilityForResources(Integer userId, IResource.Type type, List<Integer> resourceIds, Integer cap) {
    throw new UnsupportedOperationException("userHasCapabilityForResources is not available in this version");
  }

  boolean isAuthenticatedServiceProcessUser(IAuthenticatedUser user);

  /**
   * Takes only a user id and no project; userIsProjectLeaderOfProject checks one specific project.
   */
  boolean isUserProjectLeaderOrProjectOwner(Integer userId);

  default boolean doesUserOwnResourceInProject(IAuthenticatedUser user, int projectContainerId) {
    throw new UnsupportedOperationException("doesUserOwnResourceInProject is not available in this version");
  }

  /**
   * Licensing can deny a capability on its own; such a denial shows up as the USER_LICENSING
   * reason, whose isAllowed is false.
   */
  default boolean licensingRoleAllowsCapability(ILicensingRole licensingRole, Cap cap) {
    throw new UnsupportedOperationException("licensingRoleAllowsCapability is not available in this version");
  }

  /**
   * The outer key is a resource id from resourceIds. Each reason's isAllowed tells whether that
   * Cap is granted.
   */
  default Map<Integer, Map<Cap, IPermission.EffectivePermissionReason>> getUserCapabilitiesForResources(
    IAuthenticatedUser user, IResource.Type resourceType, List<Integer> resourceIds) {
    throw new UnsupportedOperationException("getUserCapabilitiesForResources is not available in this version");
  }

  /**
   * Get an authenticated service process user to perform service process tasks that would otherwise be
   * blocked by permissions, when no regular user is authenticated in the thread
   * Use this for CircuitBreaking for example
   */
  IAuthenticatedUser getAuthenticatedServiceProcessUser();

  /**
   * Get an authenticated service process user that is running in the context of a site. Needed when performing service
   * processes for sites like converting publishing sources
   */
  IAuthenticatedUser getAuthenticatedServiceProcessUser(int siteId);

  /**
   * Returns an impersonated user if allowed. Otherwise, returns the user passed in
   */
  IAuthenticatedUser impersonateUser(IAuthenticatedUser authUser, Integer impersonatedUserId);

  /**
   * Get an authenticated service process impersonated user
   */
  IAuthenticatedUser impersonateUserAsSystemAdmin(IAuthenticatedUser authUser, Integer impersonatedUserId, String context);

  /**
   * projectContainerId is the container id of the target project.
   */
  boolean verifyUserCanPublishToProject(IAuthenticatedUser user, int projectContainerId);

  /**
   * Gets the permissions supported on the content type when the container type and content type passed in are not the same.
   * Will return an empty list for all other cases
   * @param user
   * @param containerId
   * @param containerType
   * @param contentId
   * @param contentType
   * @return
   */
  default Set<ExplicitPermission> getSupportedContainerPermissions(
    IAuthenticatedUser user, int containerId, IResource.Type containerType,
    int contentId, IResource.Type contentType) {
    throw new UnsupportedOperationException("getSupportedContainerPermissions is not available in this version");
  }

  /**
   * @param tracker
   * @param user
   * @param containerType
   * @param containerIds
   * @param permissions
   */
  default void assignPermissionsToContents(IPendingItemsTracker tracker, IAuthenticatedUser user,
                                   IResource.Type containerType, List<Integer> containerIds,
                                   Set<ExplicitPermission> permissions) {
    throw new UnsupportedOperationException("assignPermissionsToContents is not available in this version");
  }

  /**
   * Gets a list of content IDs that have permissions different from the container's
   *
   * @param containerId
   * @return
   */
  default List<Integer> getContentIdsWithDifferentPermissionsFromContainer(IAuthenticatedUser user,
                                                                   IResource.Type containerType, int containerId,
                                                                   IResource.Type contentType, List<Integer> contentIds) {
    throw new UnsupportedOperationException("getContentIdsWithDifferentPermissionsFromContainer is not available in this version");
  }

  /**
   * containerId and destinationContainerId are separate container ids; siteId gives the site.
   */
  default void setDefaultPermissions(IAuthenticatedUser user, int siteId, IResource.Type type, int containerId,
                             int destinationContainerId) {
    throw new UnsupportedOperationException("setDefaultPermissions is not available in this version");
  }

  /**
   * Required to get round a problem in the fact that newly created caps are now being assigned to licensing roles
   * Viewer licensing role is not being correctly stored for category 5 (vizql caps).
   */
  default Set<Cap> filterCapsByLicensingRole(boolean supportsPermissionModel, ILicensingRole licensingRole,
                                                 Set<Cap> permissions) {
    throw new UnsupportedOperationException("filterCapsByLicensingRole is not available in this version");
  }

  /**
   * Gets the viewer & viewerWebAuth caps (including visql caps). Used for capability checking purpose
   * in badging cases. InteractorWebAuth not ommited since metrics need intWeb caps.
   */
  Set<Cap> getViewCapsIncludingVizqlCaps();

  /**
   * Compares a sets of permissions with the templates for a workbook/datasource.
   * Returns true if the permissions are for the same workbook and match the templates.
   */
  default boolean doPermissionsMatchTemplates(IAuthenticatedUser user, IResource.Type resourceType, int resourceId, Collection<ExplicitPermission> permissions) {
    throw new UnsupportedOperationException("doPermissionsMatchTemplates is not available in this version");
  }

  /**
   * The returned map is keyed by ids taken from the ids set.
   */
  default Map<Integer, IResourceName> fetchSourcePermissionsResources(IAuthenticatedUser user, Set<Integer> ids, IResource.Type targetType) {
    throw new UnsupportedOperationException("fetchSourcePermissionsResources is not available in this version");
  }

  /**
   * Boolean form; verifyIsAdminOrProjectOwnerOrProjectLeader below has no return value and takes
   * the project object.
   */
  default boolean isAdminOrProjectOwnerOrProjectLeader(IAuthenticatedUser user, int projectId, int containerId) {
    throw new UnsupportedOperationException("isAdminOrProjectOwnerOrProjectLeader is not available in this version");
  }

  default void verifyIsAdminOrProjectOwnerOrProjectLeader(IAuthenticatedUser user, IProject project) {
    throw new UnsupportedOperationException("verifyIsAdminOrProjectOwnerOrProjectLeader is not available in this version");
  }

  default boolean userIsProjectLeaderOfProject(int userId, int projectId) {
    throw new UnsupportedOperationException("userIsProjectLeaderOfProject is not available in this version");
  }

  /**
   * Works from a session rather than an IAuthenticatedUser.
   */
  default Set<Cap> getCapabilitiesForVizViewing(ISession session, int workbookId, boolean userSupportsPermissionModel) {
    throw new UnsupportedOperationException("getCapabilitiesForVizViewing is not available in this version");
  }
  /**
   * Takes a numeric capability id and a plain allow flag, not an ExplicitPermissionMode.
   */
  default void createUserPermission(IPendingItemsTracker tracker, AuthorizableType authorizableType,
                            int authorizableId, int userId, int capId, boolean isAllowed) {
    throw new UnsupportedOperationException("createUserPermission is not available in this version");
  }

  /**
   * Group counterpart of createUserPermission, with the same capId and isAllowed rules.
   */
  default void createGroupPermission(IPendingItemsTracker tracker, AuthorizableType authorizableType,
                             int authorizableId, int groupId, int capId, boolean isAllowed) {
    throw new UnsupportedOperationException("createGroupPermission is not available in this version");
  }

  /**
   * Depends only on the licensing role, with no user or resource.
   */
  default Set<Cap> fetchCapsForMetricsAndAdminWorkbooks(ILicensingRole licensingRole) {
    throw new UnsupportedOperationException("fetchCapsForMetricsAndAdminWorkbooks is not available in this version");
  }

  Set<Integer> getPermissionSetIdsForUser(IAuthenticatedUser authUser, UUID userLuid);

  Map<PermissionSetClass, Set<Integer>> getPermissionSetIdsForUser(IAuthenticatedUser user, int userId);

  Map<PermissionSetParams, Integer> getPermissionSetIdsMapped(IAuthenticatedUser user, Collection<PermissionSetParams> params);

  /**
   * All permission sets assigned to the given content or containers, merged into one set.
   */
  Set<Integer> getPermissionSetIdsForAuthorizables(IAuthenticatedUser user, List<PermissionSetParams> params);

  Map<Integer, Set<Integer>> getPermissionSetsForAuthorizables(IAuthenticatedUser user, AuthorizableType authorizableType, Map<Integer, List<PermissionSetParams>> permissionSetClasses);

  void syncPermissionSetsForEntireServer(IAuthenticatedUser user, IJobProgressHandler jobProgressHandler);

  void updatePermissionSetCache(IAuthenticatedUser user, int siteId, AuthorizableType authorizableType, int authorizableId);

  IAuthorizationFilter getPermissibleContentsFilter(IAuthenticatedUser user, AuthorizableType authorizableType, List<Cap> capabilities);

  boolean userSiteRoleAllowsCapability(IUser user, Cap capability);

  boolean userHasCapability(IAuthenticatedUser authUser, int targetUserId, Cap capability);

  boolean userSiteRoleAllowsCapability(IAuthenticatedUser user, Cap capability);

  boolean userSiteRoleAllowsProjectOwnership(IUser user);

  boolean userHasLicensedSiteRole(IAuthenticatedUser authUser, Integer userId);

  boolean userIsExplorerOrAbove(IAuthenticatedUser user);

  boolean userIsCreatorOrAdmin(IAuthenticatedUser user);

  String getSiteRoleForLogging(IAuthenticatedUser user);

  void deletePermissionsForContent(IAuthenticatedUser serviceProcessUser, AuthorizableType authorizableType, int contentId);

  void deletePermissionsForContentsByLuid(IAuthenticatedUser serviceProcessUser, AuthorizableType authorizableType, List<UUID> contentLuids);

  void deletePermissionsForContents(IAuthenticatedUser serviceProcessUser, AuthorizableType authorizableType, List<Integer> contentIds);

  void deletePermissionsAndTemplatesForGrantee(IAuthenticatedUser serviceProcessUser, IPermission.GranteeType granteeType, int granteeId);

  void updatePermissionSetForContentInContainer(IAuthenticatedUser user, AuthorizableType authorizableContainerType, int containerId);

  boolean doesContentSupportCapability(IAuthenticatedUser user, ICapability capability, AuthorizableType authType);

  List<ICapability> getCapabilitiesInDisplayOrder(IAuthenticatedUser user, AuthorizableType authorizableType);

  Map<Integer, IContentItemName> fetchSourcePermissionsContents(IAuthenticatedUser user, Set<Integer> resourceIds, AuthorizableType authorizableType);

  List<IPermission> fetchPermissionsForContents(IAuthenticatedUser user, AuthorizableType authorizableType, Collection<Integer> contentIds);

  Map<UUID, Boolean> areResourcesPrivate(IAuthenticatedUser user, AuthorizableType authorizableType, List<UUID> resourceLuids);

  void setPermissionsForContent(IAuthenticatedUser user, AuthorizableType authorizableType, int contentId, Set<ExplicitPermission> explicitPermissions, Set<ExplicitPermission> unspecifiedPermissions) throws PermissionDeniedException, ContentNotFoundException;

  void updateInheritedProjectLeaders(IAuthenticatedUser serviceUser, IContentNode contentTree, boolean effectivePermissionsChanged);

  void deleteInheritedProjectLeaderPermissions(IAuthenticatedUser serviceUser, int projectId);

  void addPermissionsForContent(IAuthenticatedUser user, AuthorizableType authorizableType, int  contentId, Set<ExplicitPermission> explicitPermissions) throws PermissionDeniedException, ContentNotFoundException, InvalidCapabilityException, PermissionConflictException;

  boolean deletePermissionForContent(IAuthenticatedUser user, AuthorizableType authorizableType, int contentId, ExplicitPermission explicitPermission) throws PermissionDeniedException;

  IEffectivePermissionsMatrix getEffectivePermissionsIfAuthorized(IAuthenticatedUser authenticatedUser, List<Integer> userIds, AuthorizableType authorizableType, List<Integer> contentIds, List<Cap> caps);

  IEffectivePermissionsMatrix getEffectivePermissionTemplates(IAuthenticatedUser authenticatedUser, List<Integer> userIds, IPermissionTemplate.TemplateType templateType, List<Integer> containerIds, ContainerType containerType) throws PermissionDeniedException, ContentNotFoundException;

  Map<Integer, Map<Cap, IPermission.EffectivePermissionReason>> getUserCapabilitiesForContents(IAuthenticatedUser user, AuthorizableType authorizableType, List<Integer> contentIds);

  Map<UUID, Map<Cap, IPermission.EffectivePermissionReason>> getUserCapabilitiesForContentsByLuid(IAuthenticatedUser user, AuthorizableType authorizableType, List<UUID> contentLuids, List<Cap> capabilities);

  boolean userSystemAdminOrHasCapabilityForContent(IAuthenticatedUser user, AuthorizableType authorizableType, Integer contentId, Cap cap);

  boolean userHasCapabilityForContent(IAuthenticatedUser authUser, AuthorizableType authorizableType, Integer contentId, Cap cap);

  /**
   * True when the user is a system admin or holds the write capability on the content; false for
   * a null content.
   */
  default boolean userCanUpdateContent(IAuthenticatedUser user, AuthorizableType authorizableType, IAuthorizable content) {
    return content != null && userSystemAdminOrHasCapabilityForContent(user, authorizableType, content.getId(), Cap.write);
  }

  boolean userHasCapabilityForContent(Integer userId, AuthorizableType authorizableType, Integer contentId, Cap cap);

  boolean userHasCapabilityForContents(IAuthenticatedUser authUser, AuthorizableType authorizableType, List<Integer> contentIds, Cap cap);

  boolean userHasCapabilityForContents(IAuthenticatedUser authUser, AuthorizableType authorizableType, List<Integer> contentIds, List<Cap> caps);

  boolean userHasCapabilityForContents(Integer userId, AuthorizableType authorizableType, List<Integer> contentIds, Cap cap);

  boolean userHasCapabilityForContentByLuid(IAuthenticatedUser authUser, AuthorizableType authorizableType, UUID contentLuid, Cap cap);

  boolean userHasCapabilityForContentsByLuid(IAuthenticatedUser authUser, AuthorizableType authorizableType, List<UUID> contentLuids, Cap cap);

  Set<Integer> filterUsersWithCapabilityOnResource(IAuthenticatedUser authUser, Collection<Integer> userIdList, AuthorizableType authorizableType, int resourceId, Cap capability);

  Set<Integer> filterResourceIdsByCapsForUser(IAuthenticatedUser authUser, Integer userId, AuthorizableType authorizableType, Collection<Integer> resourceIds, List<Cap> capabilities);

  Map<Integer, Boolean> getConnectCapabilityForUserAndWorkbook(IAuthenticatedUser authUser, int targetUserId, Integer workbookId);

  List<IPermissionTemplate> fetchPermissionTemplates(IAuthenticatedUser user, IPermissionTemplate.TemplateType templateType, int containerId, ContainerType containerType) throws PermissionDeniedException, ContentNotFoundException;

  boolean doesUserOwnContentInProject(IAuthenticatedUser user, int projectId);

  IAuthenticatedUser getAuthenticatedServiceProcessUser(int siteId, String siteLuid, String siteName, String siteUrlNamespace);

  IAuthenticatedUser impersonateUserAsSiteAdmin(IAuthenticatedUser user, Integer userId, String details);

  Set<ExplicitPermission> getSupportedContainerPermissions(IAuthenticatedUser user, AuthorizableType containerType, int containerId, AuthorizableType contentType);

  void assignPermissionsToContents(IAuthenticatedUser user, AuthorizableType contentType, List<Integer> contentIds, Set<ExplicitPermission> containerPermissions);

  void assignPermissionsToContentsByLuid(IAuthenticatedUser user, AuthorizableType contentType, List<UUID> contentLuids, Set<ExplicitPermission> explicitPermissions);

  Set<Integer> filterResourcesByUserCanEditPermissions(IAuthenticatedUser authenticatedUser, AuthorizableType contentType, List<Integer> contentIds);

  boolean userIsProjectLeaderOfProjects(IAuthenticatedUser authUser, Collection<Integer> projectIds);

  void setDefaultPermissions(IAuthenticatedUser user, int siteId, AuthorizableType authorizableType, int contentId);

  Set<Cap> filterCapsByUser(IUser user, Set<Cap> inputCaps);

  boolean isEffectiveOwner(IAuthenticatedUser authUser, AuthorizableType contentType, int contentId);

  boolean userIsInheritedProjectLeaderOfProject(IAuthenticatedUser authUser, int projectId);

  void copyValidPermissionsFromContainer(IAuthenticatedUser serviceProcessUser, AuthorizableType destinationType, int destinationId, AuthorizableType containerType, int containerId);

  void copyPermissions(IAuthenticatedUser serviceProcessUser, List<Integer> destinationIds, AuthorizableType authorizableType, int sourceId, boolean effectivePermissionsChanged);

  IContainerItem getContainerForAuthorizable(IAuthenticatedUser user, AuthorizableType authorizableType, int authorizableId, int siteId);

  void requestAccessForContent(IAuthenticatedUser authUser, int contentId, ContentType contentType);

  boolean canUserQueryOtherUsers(IAuthenticatedUser user);

  boolean canUseDerivedPermissions(IAuthenticatedUser serviceProcessUser, ISite site, String userLuid);

  void notifyOwnerChangedForResourcesByLuid(IAuthenticatedUser serviceUser, AuthorizableType authorizableType, List<UUID> authorizableLuids);

  void notifyOwnerChangedForResources(IAuthenticatedUser serviceUser, AuthorizableType authorizableType, List<Integer> authorizableIds);

  void setPermissionTemplates(IAuthenticatedUser user, IPermissionTemplate.TemplateType templateType, List<Integer> containerIds,
                              ContainerType containerType, Set<ExplicitPermission> explicitPermissions,
                              Set<ExplicitPermission> unspecifiedPermissions)
      throws PermissionDeniedException, ContentNotFoundException;

  void assignPermissionTemplates(IAuthenticatedUser user, IPermissionTemplate.TemplateType templateType, List<Integer> containerIds,
                                 ContainerType containerType, Set<ExplicitPermission> explicitPermissions)
      throws PermissionDeniedException, ContentNotFoundException;

  void addPermissionTemplates(IAuthenticatedUser user, int containerId, ContainerType containerType,
                              Set<ExplicitPermission> explicitTemplates, IPermissionTemplate.TemplateType templateType)
      throws PermissionDeniedException, ContentNotFoundException, InvalidCapabilityException, PermissionConflictException;

  void assignPermissionsToContents(IAuthenticatedUser user, AuthorizableType contentType, List<Integer> contentIds,
                                   Set<ExplicitPermission> containerPermissions, boolean effectivePermissionsChanged);

  List<IRole> getRolesInDisplayOrder(AuthorizableType authorizableType);

  Set<Cap> fetchCapsForMetricsAndAdminWorkbooks(IUser user);

  void createUserPermission(IAuthenticatedUser authUser, AuthorizableType authorizableType, int authorizableId, int userId, int capabilityId, boolean isAllowed);

  void createGroupPermission(AuthorizableType authorizableType, int authorizableId, int groupId, int capabilityId, boolean isAllowed);

  void setPermissionsForContentsMultithreaded(IAuthenticatedUser user, Map<AuthorizableType, Map<Integer, Set<ExplicitPermission>>> authorizableToPermissions, Map<AuthorizableType, Map<Integer, Set<ExplicitPermission>>> authorizableToUnspecified, int parallelism) throws InterruptedException, ExecutionException;

  void addOrUpdatePermissionsForContent(IAuthenticatedUser user, AuthorizableType authorizableType, int contentId, Set<ExplicitPermission> explicitPermissions) throws InvalidCapabilityException;

  void addOrUpdatePermissionTemplate(IAuthenticatedUser user, int containerId, ContainerType containerType, IPermissionTemplate.TemplateType templateType, Set<ExplicitPermission> explicitPermissions) throws InvalidCapabilityException;

  IEffectivePermissionsMatrix getEffectivePermissions(IAuthenticatedUser authenticatedUser, List<Integer> userIds, AuthorizableType authorizableType, List<Integer> contentIds, List<Cap> caps);

  boolean verifyUserCanPublish(IAuthenticatedUser user);

  IAuthenticatedUser impersonateUser(IAuthenticatedUser serviceProcessUser, String userLuid);

  IAuthenticatedUser getAuthenticatedServiceProcessUser(IAuthenticatedUser user);

  List<Integer> getContentIdsWithDifferentPermissionsFromContainer(IAuthenticatedUser user, AuthorizableType containerType, int containerId, AuthorizableType contentType, List<Integer> contentIds);

  IContentItem getContentItemFromAuthorizable(int siteId, AuthorizableType authorizableType, int authorizableId);

  boolean doPermissionsMatchTemplates(IAuthenticatedUser user, AuthorizableType authorizableType, int containerId, Collection<ExplicitPermission> explicitPermissions);

  IAuthorizable getContentHoldingPermission(IAuthorizable requestedContent, IAuthenticatedUser serviceProcessUser);

  /**
   * The authorizable type whose permissions govern content of the given type (the type of the same
   * name).
   *
   * @throws IllegalArgumentException for a content type that carries no permissions of its own
   */
  static AuthorizableType getAuthorizableTypeFromContentType(ContentType contentType) {
    if (contentType == null) {
      throw new IllegalArgumentException("No authorizable type for a null content type");
    }
    switch (contentType) {
      case DATACONNECTION:
      case CUSTOMVIEW:
      case LINKEDTASK:
      case CONTENT:
        throw new IllegalArgumentException("No authorizable type for content type " + contentType);
      default:
        return AuthorizableType.valueOf(contentType.name());
    }
  }
}
