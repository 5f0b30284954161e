package com.elverel.domain.authorization;

import com.elverel.domain.content.IProject;
import com.elverel.domain.content.IResource;
import com.elverel.domain.content.IResourceName;
import com.elverel.domain.content.ResourceNotFoundException;
import com.elverel.domain.exception.InvalidCapabilityException;
import com.elverel.domain.exception.PermissionConflictException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ILicensingRole;
import com.elverel.domain.user.auth.ISession;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Methods taking a tracker queue their changes on it; as IAsyncWorker notes, those changes take
 * effect only after commit.
 */
public interface IAuthorizationService {

  /**
   * Resource ids are then tested one at a time through isPermissible on the returned filter.
   */
  IAuthorizationFilter getPermissibleResourcesFilter(
    IAuthenticatedUser user, IResource.Type resourcesType, List<Cap> requiredCaps);

  /**
   * Ordering is per resource type and is meant for display.
   */
  List<IRole> getRolesInDisplayOrder(IResource.Type resourcesType);

  List<ICapability> getCapabilitiesInDisplayOrder(IResource.Type resourcesType);

  /**
   * Removes an set of permission entities by resource id and resource type.
   *
   * @param user         user to determine if we should audit this delete
   * @param resourceType the type of resource
   * @param resourceId   the id of the resource
   */
  void deletePermissionsForResource(IAuthenticatedUser user, IResource.Type resourceType, int resourceId);

  /**
   * Removes an set of permission entities by grantee type and grantee id.
   *
   * @param user        user performing the deletes
   * @param granteeType the type of grantee
   * @param granteeId   the id of the grantee
   */
  void deletePermissionsForGrantee(IAuthenticatedUser user, IPermission.GranteeType granteeType, int granteeId);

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
  Collection<IPermission> fetchPermissionsForResource(
    IAuthenticatedUser user, IResource.Type resourceType, int resourceId)
    throws PermissionDeniedException, ResourceNotFoundException;

  /**
   * Bulk form of fetchPermissionsForResource; it declares no checked exceptions, unlike the
   * single-resource form.
   */
  Collection<IPermission> fetchPermissionsForResources(IAuthenticatedUser user, IResource.Type resourceType,
                                                       Collection<Integer> resourceIds);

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
  List<IPermission> fetchPermissionTemplatesForResource(IAuthenticatedUser user, IResource.Type resourceType, int resourceId)
    throws PermissionDeniedException, ResourceNotFoundException;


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
  List<IPermissionTemplate> fetchPermissionTemplatesForProject(
    final IAuthenticatedUser user, final IPermissionTemplate.TemplateType templateType, final int projectId)
    throws PermissionDeniedException, ResourceNotFoundException;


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
  void setPermissionsForResource(IPendingItemsTracker tracker, IAuthenticatedUser requestingUser,
                                 IResource.Type resourceType, int resourceId,
                                 Set<ExplicitPermission> currentPermissions, Set<ExplicitPermission> permissions)
    throws PermissionDeniedException, ResourceNotFoundException;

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
void setPermissionTemplates(IPendingItemsTracker tracker, IAuthenticatedUser requestingUser,
                            IPermissionTemplate.TemplateType templateType, int projectId,
                            Set<ExplicitPermission> currentPermissions, Set<ExplicitPermission> newPermissions)
    throws PermissionDeniedException, ResourceNotFoundException;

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
  void addPermissionsForResource(
    IPendingItemsTracker tracker, IAuthenticatedUser user, IResource.Type resourceType,
    int resourceId, Set<ExplicitPermission> permissions)
    throws PermissionDeniedException, ResourceNotFoundException, InvalidCapabilityException, PermissionConflictException;

  /**
   * Template counterpart of addPermissionsForResource; it targets a project and template type
   * instead of a resource id. Duplicate entries in the set collapse under
   * ExplicitPermission.equals, which compares grantee id, grantee type, mode and Cap.
   */
  void addPermissionTemplates(
    IPendingItemsTracker tracker, IAuthenticatedUser user, IProject project,
    Set<ExplicitPermission> permissions, IPermissionTemplate.TemplateType destTemplateType)
    throws PermissionDeniedException, ResourceNotFoundException, InvalidCapabilityException, PermissionConflictException;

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
  boolean deletePermissionForResource(IPendingItemsTracker tracker, IAuthenticatedUser user,
                                      IResource.Type resourceType, int resourceId, ExplicitPermission permission)
    throws PermissionDeniedException;


  /**
   * Fetches effective permissions maxtrix for given arguments. Filters reasons
   * based on what user can see
   */
  IEffectivePermissionsMatrix getEffectivePermissions(IAuthenticatedUser user, List<Integer> userIds,
                                                      IResource.Type resourceType, List<Integer> resourceIds,
                                                      List<Cap> caps);

  /**
   * Fetches effective permission templates matrix for the given group ids and
   * resource type. Filters reasons based on what user can see
   */
  IEffectivePermissionsMatrix getEffectivePermissionTemplates(IAuthenticatedUser user,
                                                              List<Integer> groupIds, IPermissionTemplate.TemplateType templateType,
                                                              List<Integer> capIds)
    throws PermissionDeniedException, ResourceNotFoundException;

  /**
   * The capability is passed as an Integer, not as an Cap.
   */
  boolean userHasCapabilityForResources(Integer userId, IResource.Type type, List<Integer> resourceIds, Integer cap);

  boolean isAuthenticatedServiceProcessUser(IAuthenticatedUser user);

  /**
   * Takes only a user id and no project; userIsProjectLeaderOfProject checks one specific project.
   */
  boolean isUserProjectLeaderOrProjectOwner(Integer userId);

  boolean doesUserOwnResourceInProject(IAuthenticatedUser user, int projectContainerId);

  /**
   * Licensing can deny a capability on its own; such a denial shows up as the USER_LICENSING
   * reason, whose isAllowed is false.
   */
  boolean licensingRoleAllowsCapability(ILicensingRole licensingRole, Cap cap);

  /**
   * The outer key is a resource id from resourceIds. Each reason's isAllowed tells whether that
   * Cap is granted.
   */
  Map<Integer, Map<Cap, IPermission.EffectivePermissionReason>> getUserCapabilitiesForResources(
    IAuthenticatedUser user, IResource.Type resourceType, List<Integer> resourceIds);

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
  Set<ExplicitPermission> getSupportedContainerPermissions(
    IAuthenticatedUser user, int containerId, IResource.Type containerType,
    int contentId, IResource.Type contentType);

  /**
   * @param tracker
   * @param user
   * @param containerType
   * @param containerIds
   * @param permissions
   */
  void assignPermissionsToContents(IPendingItemsTracker tracker, IAuthenticatedUser user,
                                   IResource.Type containerType, List<Integer> containerIds,
                                   Set<ExplicitPermission> permissions);

  /**
   * Gets a list of content IDs that have permissions different from the container's
   *
   * @param containerId
   * @return
   */
  List<Integer> getContentIdsWithDifferentPermissionsFromContainer(IAuthenticatedUser user,
                                                                   IResource.Type containerType, int containerId,
                                                                   IResource.Type contentType, List<Integer> contentIds);

  /**
   * containerId and destinationContainerId are separate container ids; siteId gives the site.
   */
  void setDefaultPermissions(IAuthenticatedUser user, int siteId, IResource.Type type, int containerId,
                             int destinationContainerId);

  /**
   * Required to get round a problem in the fact that newly created caps are now being assigned to licensing roles
   * Viewer licensing role is not being correctly stored for category 5 (vizql caps).
   */
  Set<Cap> filterCapsByLicensingRole(boolean supportsPermissionModel, ILicensingRole licensingRole,
                                                 Set<Cap> permissions);

  /**
   * Gets the viewer & viewerWebAuth caps (including visql caps). Used for capability checking purpose
   * in badging cases. InteractorWebAuth not ommited since metrics need intWeb caps.
   */
  Set<Cap> getViewCapsIncludingVizqlCaps();

  /**
   * Compares a sets of permissions with the templates for a workbook/datasource.
   * Returns true if the permissions are for the same workbook and match the templates.
   */
  boolean doPermissionsMatchTemplates(IAuthenticatedUser user, IResource.Type resourceType, int resourceId, Collection<ExplicitPermission> permissions);

  /**
   * The returned map is keyed by ids taken from the ids set.
   */
  Map<Integer, IResourceName> fetchSourcePermissionsResources(IAuthenticatedUser user, Set<Integer> ids, IResource.Type targetType);

  /**
   * Boolean form; verifyIsAdminOrProjectOwnerOrProjectLeader below has no return value and takes
   * the project object.
   */
  boolean isAdminOrProjectOwnerOrProjectLeader(IAuthenticatedUser user, int projectId, int containerId);

  void verifyIsAdminOrProjectOwnerOrProjectLeader(IAuthenticatedUser user, IProject project);

  boolean userIsProjectLeaderOfProject(int userId, int projectId);

  /**
   * Works from a session rather than an IAuthenticatedUser.
   */
  Set<Cap> getCapabilitiesForVizViewing(ISession session, int workbookId, boolean userSupportsPermissionModel);
  /**
   * Takes a numeric capability id and a plain allow flag, not an ExplicitPermissionMode.
   */
  void createUserPermission(IPendingItemsTracker tracker, AuthorizableType authorizableType,
                            int authorizableId, int userId, int capId, boolean isAllowed);

  /**
   * Group counterpart of createUserPermission, with the same capId and isAllowed rules.
   */
  void createGroupPermission(IPendingItemsTracker tracker, AuthorizableType authorizableType,
                             int authorizableId, int groupId, int capId, boolean isAllowed);

  /**
   * Depends only on the licensing role, with no user or resource.
   */
  Set<Cap> fetchCapsForMetricsAndAdminWorkbooks(ILicensingRole licensingRole);
}
