/*
 * Computes derived permissions on Database and Table content and records them in the caller's
 * result holder. analyzeDerivedViewCapabilities grants read to owners of downstream content items
 * and to holders of project-leader or inherited-project-leader permission sets on projects found
 * among that downstream content. analyzeDerivedWritablePermissions grants write and
 * change_permissions on tables to their upstream owners. Both methods first check feature flags,
 * the authorizable type, the requested caps and non-empty inputs, then resolve the actor's site
 * and stop if derived permissions are off there. Requested users are then narrowed to same-site,
 * non-admin users at explorer level or above, and all lookups run as a service process user bound
 * to that site id.
 */
package com.elverel.domain.authorization;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.authorization.permissionsets.PermissionSetService;
import com.elverel.domain.authorization.permissionsets.entity.AuthorizablePermissionSet;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Helper class for deriving database/table capability permissions.
 */
@Component
public class DerivedPermissionCalculationHelper {
  private final Logger m_logger = LoggerFactory.getLogger(DerivedPermissionCalculationHelper.class);

  private final PermissionSetService m_permissionSetService;
  private final IDatabaseService m_databaseService;
  private final IUserService m_userService;
  private final IAppConfig m_app;

  private final IAuthorizationService m_authorizationService;

  private final IUserCapabilityService m_userCapabilityService;
  private final ISiteService m_siteService;

  @Autowired
  private IFeatureFlagService m_featureFlagService;

  @Autowired
  DerivedPermissionCalculationHelper(PermissionSetService permissionSetService,
      @Lazy IDatabaseService databaseService, IUserService userService, IAppConfig app,
      IAuthorizationService authorizationService,
      IUserCapabilityService userCapabilityService, ISiteService siteService,
      IFeatureFlagService featureFlagService) {
    m_permissionSetService = permissionSetService;
    m_databaseService = databaseService;
    m_userService = userService;
    m_app = app;
    m_authorizationService = authorizationService;
    m_userCapabilityService = userCapabilityService;
    m_siteService = siteService;
    m_featureFlagService = featureFlagService;
  }

  /**
   * Determine Users who have derived view permissions, either as owners of downstream
   * content or through project leader permission sets on projects containing that
   * downstream content.
   */
  void analyzeDerivedViewCapabilities(IAuthenticatedUser actor,
      com.elverel.domain.content.AuthorizableType authorizableType,
      Set<Integer> userIds, Set<Integer> contentIds, Collection<Cap> caps,
      ConcurrentEffectivePermissionsResultHolder result) {
    //Short circuit if we are not enabled
    if (!m_featureFlagService.isEnabledForServer("PermissionSets")) {
      return;
    }
    // Only Database and Table have downstream lookups, so any other type is logged and contributes
    // nothing.
    if (!DERIVED_PERMISSION_AUTH_TYPES.contains(authorizableType)) {
      m_logger.warn("analyzeDerivedPermissions called for auth type that does not support derived"
          + " permissions: " + authorizableType);
      return;
    }
    if (!caps.contains(Cap.read)) {
      // Do not return read results if read capability was not requested.
      return;
    }
    // With no users or no contents there is no cell to fill, so the service calls below are
    // skipped.
    if (userIds.isEmpty() || contentIds.isEmpty()) {
      return;
    }

    // Users are loaded before the site check, using a service process user that has no site id;
    // visibility exceptions from the lookup are wrapped by CheckedExceptionHandler.
    Collection<IUser> requestedUsers = getRequestedUsersFromUserIds(userIds);
    // Throws IllegalArgumentException when the actor has no site; a null return means the site has
    // derived permissions turned off.
    ISite site = getDerivedPermissionEnabledSiteForActor(actor);
    if (site == null) {
      return;
    }
    int siteId = site.getId();
    IAuthenticatedUser svcProcessUser = new ServiceProcessUser(siteId);
    // userIds is replaced by the filtered set, so every later loop only credits eligible users;
    // for example requested {5, 7, 9} with 7 an admin becomes {5, 9}.
    userIds = getFilteredUserIds(svcProcessUser, requestedUsers);

    // Inverse of contentIdToPermissionSetIds, filled in the content loop so each user's permission
    // sets can be turned into content ids in the user loop.
    SetMultimap<Integer, Integer> permissionSetIdToContentIds = HashMultimap.create();
    ListMultimap<Integer, IContentItem> contentIdToSourcesAndProjects =
        getDownstreamSourcesAndProjects(svcProcessUser, authorizableType, new HashSet<>(contentIds));
    ListMultimap<Integer, Integer> contentIdToOwnerIds =
        getAllOwnerIdsForContents(contentIdToSourcesAndProjects);
    SetMultimap<Integer, Integer> contentIdToPermissionSetIds =
      getContentIdToPermissionSetIds(siteId, contentIdToSourcesAndProjects);
    // Contents with no downstream items get empty collections from both multimaps and receive
    // nothing from this loop.
    for (int contentId : contentIds) {
      Collection<Integer> ownerIds = contentIdToOwnerIds.get(contentId);
      Collection<Integer> contentPermissionSetIds = contentIdToPermissionSetIds.get(contentId);
      for (int permissionSetId : contentPermissionSetIds) {
        // HashMultimap.get returns a live view, so adding to it stores the pair; for example
        // content 10 with sets {3, 4} yields 3 -> {10} and 4 -> {10}.
        permissionSetIdToContentIds.get(permissionSetId).add(contentId);
      }

      // All owners of downstream content get read permission
      for (int ownerId : ownerIds) {
        // Owners outside the filtered set, such as admins, viewers or users of another site, are
        // skipped.
        if (userIds.contains(ownerId)) {
          result.applyReasonToCell(ownerId, contentId, Cap.read,
              IPermission.EffectivePermissionReason.DERIVED_ALLOW);
        }
      }
    }

    //Then go through each user and check to see which perm-sets apply
    for (int userId : userIds) {
      // Every PermissionSetClass is queried per user, but the inverse map only holds
      // project-leader sets found on downstream projects, so sets of other classes map to an empty
      // collection and add nothing.
      for (PermissionSetClass clazz : Arrays.asList(PermissionSetClass.values())) {
        for (int permissionSetId : m_permissionSetService.getPermissionSetIdsForUser(svcProcessUser,
            siteId, userId, clazz)) {
          // For example, user 5 holding set 3 with 3 -> {10} gets DERIVED_ALLOW read on content
          // 10.
          permissionSetIdToContentIds.get(permissionSetId).forEach(contentId ->
              result.applyReasonToCell(userId, contentId, Cap.read,
                  IPermission.EffectivePermissionReason.DERIVED_ALLOW));
        }
      }
    }
  }

  private Collection<IUser> getRequestedUsersFromUserIds(Set<Integer> userIds) {
    // This service process user carries no site id because the site is resolved only after the
    // users are loaded.
    IAuthenticatedUser svcProcessUserWithoutSiteId = new ServiceProcessUser();
    return CheckedExceptionHandler.wrapUserVisibilityException(() ->
        m_userService.getUsersForIds(svcProcessUserWithoutSiteId, userIds));
  }

  /**
   * Throws when the actor has no site; returns null rather than the site when derived permissions
   * are disabled for it.
   */
  private ISite getDerivedPermissionEnabledSiteForActor(IAuthenticatedUser actor) {
    ISite site = m_siteService.getSite(actor);
    if (null == site) {
      throw new IllegalArgumentException("No site found for actor.");
    }
    // do not even try if derived permissions is not enabled for this site
    if (!site.isDerivedPermissionsEnabled()) {
      site = null;
    }
    return site;
  }

  /**
   * Determine which Users resolve to have "derived-edit" (table/data-set only) effective
   * capability.  This is based upon being an "upstream" owner from one or more of the
   * content Ids requested. The CAPS conferred to upstream table owners is the set of
   * CAPS_GRANTED_FOR_UPSTREAM_OWNERS in this class.
   */
  void analyzeDerivedWritablePermissions(IAuthenticatedUser actor,
      com.elverel.domain.content.AuthorizableType authorizableType, Set<Integer> userIds,
      Set<Integer> contentIds, Collection<Cap> caps,
      ConcurrentEffectivePermissionsResultHolder result) {
    // Writable derived permissions need both the app-config flag and the server-level
    // PermissionSets flag.
    if (!FeatureFlags.isFeatureFlagSet(m_app, "FlowOutputDerivedPermissions")) {
      return;
    }
    //Short circuit if we are not enabled
    if (!m_featureFlagService.isEnabledForServer("PermissionSets")) {
      return;
    }
    if (userIds.isEmpty() || contentIds.isEmpty()) {
      return;
    }
    // Only tables support writable derived permissions; Database is accepted for view derivation
    // but not here.
    if (!DERIVED_WRITABLE_PERMISSION_AUTH_TYPES.contains(authorizableType)) {
      m_logger.warn("analyzeDerivedWritablePermissions called for auth type that does not support "
          + "writable derived permissions: " + authorizableType);
      return;
    }
    // do not even try if no publish-type CAPS are included
    if (Sets.intersection(CAPS_GRANTED_FOR_UPSTREAM_OWNERS, new HashSet<>(caps)).isEmpty()) {
      return;
    }

    Collection<IUser> requestedUsers = getRequestedUsersFromUserIds(userIds);

    ISite site = getDerivedPermissionEnabledSiteForActor(actor);
    if (site == null) {
      return;
    }
    int siteId = site.getId();

    IAuthenticatedUser svcProcessUser = new ServiceProcessUser(siteId);
    userIds = getFilteredUserIds(svcProcessUser, requestedUsers);

    // Upstream owner ids come from the database service keyed by each requested content id.
    SetMultimap<Integer, Integer> contentIdToUpstreamOwnerIds = m_databaseService
        .getContentIdToUpstreamOwnerIds(svcProcessUser, authorizableType, contentIds);
    for (int contentId : contentIds) {
      Set<Integer> upstreamOwnerIds = contentIdToUpstreamOwnerIds.get(contentId);
      // Only users who are both eligible and upstream owners are credited; for example users {5,
      // 9} and owners {9, 12} leave just 9.
      for (int userId : Sets.intersection(userIds, upstreamOwnerIds)) {
        // Grants each requested cap that is in CAPS_GRANTED_FOR_UPSTREAM_OWNERS, so a request for
        // write alone never yields change_permissions.
        for (Cap cap : Sets.intersection(CAPS_GRANTED_FOR_UPSTREAM_OWNERS, new HashSet<>(caps))) {
          result.applyReasonToCell(userId, contentId, cap,
              IPermission.EffectivePermissionReason.DERIVED_WRITE_ALLOW);
        }
      }
    }
  }

  /**
   * Dispatches on the authorizable type to the matching database-service lookup, which returns for
   * each content id the downstream items, including projects.
   */
  private ListMultimap<Integer, IContentItem> getDownstreamSourcesAndProjects(
      IAuthenticatedUser svcProcessUser,
      com.elverel.domain.content.AuthorizableType authorizableType,
      Set<Integer> contentIds) {
    if (authorizableType == com.elverel.domain.content.AuthorizableType.Database) {
      return m_databaseService.getDownstreamSourcesAndProjectsForDatabases(svcProcessUser,
          contentIds);
    } else if (authorizableType == com.elverel.domain.content.AuthorizableType.Table) {
      return m_databaseService.getDownstreamSourcesAndProjectsForTables(svcProcessUser,
          contentIds);
    } else {
      // Callers check DERIVED_PERMISSION_AUTH_TYPES first, so this is only reached by a type
      // outside Database and Table.
      throw new IllegalArgumentException("Should be called only for Database or Table.");
    }

  }

  private Set<Integer> getFilteredUserIds(
      IAuthenticatedUser svcProcessUser, Collection<IUser> requestedUsers) {
    int siteId = svcProcessUser.getSiteId();
    // The site id must be positive because the filter below compares each user's site against it.
    if (siteId < 1) {
      throw new IllegalArgumentException("ServiceProcessUser must have a site id");
    }
    // Three filters apply in order: same site as the service user, not an admin, and explorer
    // level or above; survivors are reduced to their ids.
    Set<Integer> userIds = requestedUsers
        .stream()
        .filter(user -> user.getSiteId() == siteId) // no cross site permission-set funny business
        .filter(user -> !user.isAdmin())  // skip admins
        .filter(user -> m_userCapabilityService.userIsExplorerOrAbove(user)) // no Viewers!
        .map(ISearchServiceItem::getId)
        .collect(Collectors.toSet());
    return userIds;
  }

  /**
   * Maps each content id to the permission sets held on its downstream projects: PROJECT items are
   * collected per content, one batch query fetches PROJECT_LEADER and INHERITED_PROJECT_LEADER
   * sets for those projects, and the results are mapped back. For example content 10 with project
   * 100, whose leader sets are 3 and 4, yields 10 -> {3, 4}.
   */
  @VisibleForTesting
  SetMultimap<Integer, Integer> getContentIdToPermissionSetIds(int siteId,
      ListMultimap<Integer, IContentItem> contentIdToSource) {
    SetMultimap<Integer, Integer> contentIdToProjectIds = HashMultimap.create();
    // keySet is a live view of the input's keys, so contents with only non-project items are still
    // visited later and simply get no sets.
    Set<Integer> contentIds = contentIdToSource.keySet();
    for (Map.Entry<Integer, IContentItem> entry : contentIdToSource.entries()) {
      int contentId = entry.getKey();
      IContentItem source = entry.getValue();
      if (source.getType() == ContentType.PROJECT) {
        contentIdToProjectIds.get(contentId).add(source.getId());
      }
    }
    // Each project contributes two lookups, one per leader class, so both direct and inherited
    // leadership count.
    Set<PermissionSetParams> projectPermissionSetParams = new HashSet<>();
    for (Map.Entry<Integer, Integer> entry : contentIdToProjectIds.entries()) {
      int projectId = entry.getValue();
      projectPermissionSetParams.add(new PermissionSetParams(AuthorizableType.PROJECT, projectId,
          PermissionSetClass.PROJECT_LEADER));
      projectPermissionSetParams.add(new PermissionSetParams(AuthorizableType.PROJECT, projectId,
          PermissionSetClass.INHERITED_PROJECT_LEADER));
    }
    List<AuthorizablePermissionSet> allProjectPermissionSets =
        m_permissionSetService.getPermissionSetsForAuthorizables(siteId,
        new ArrayList<>(projectPermissionSetParams));
    // Multimaps.index groups the returned sets by their authorizable id, which is the project id
    // here, and transformValues replaces each set with its permission set id.
    ListMultimap<Integer, Integer> projectIdToPermissionSetIds = Multimaps.transformValues(
        Multimaps.index(allProjectPermissionSets,
        authPermissionSet -> authPermissionSet.getAuthorizableId()), authPermissionSet ->
        authPermissionSet.getPermissionSet().getId());
    SetMultimap<Integer, Integer> contentIdToPermissionSetIds = HashMultimap.create();
    // A content with no projects adds no entry, so get on the returned map yields an empty set for
    // it.
    for (int contentId : contentIds) {
      for (int projectId : contentIdToProjectIds.get(contentId)) {
        contentIdToPermissionSetIds.get(contentId).addAll(
            projectIdToPermissionSetIds.get(projectId));
      }
    }
    return contentIdToPermissionSetIds;
  }

  private ListMultimap<Integer, Integer> getAllOwnerIdsForContents(
      ListMultimap<Integer, IContentItem> contentIdToSourceContentItems) {
    // Returns a lazy view that replaces each downstream item with its owner id.
    return Multimaps.transformValues(contentIdToSourceContentItems,
        contentItem -> contentItem.getOwnerId());
  }

  /**
   * Content types that support derived view permissions.
   */
  private static final Set<com.elverel.domain.content.AuthorizableType> DERIVED_PERMISSION_AUTH_TYPES =
      ImmutableSet.of(
          com.elverel.domain.content.AuthorizableType.Database,
          com.elverel.domain.content.AuthorizableType.Table);

  /**
   * Writable derivation is limited to Table; see analyzeDerivedWritablePermissions.
   */
  private static final Set<com.elverel.domain.content.AuthorizableType> DERIVED_WRITABLE_PERMISSION_AUTH_TYPES =
      ImmutableSet.of(
          com.elverel.domain.content.AuthorizableType.Table);
  /**
   * Caps conferred on upstream table owners; requested caps outside this set are never granted by
   * the writable derivation.
   */
  private static final Set<Cap> CAPS_GRANTED_FOR_UPSTREAM_OWNERS =
      ImmutableSet.of(
          Cap.write,
          Cap.change_permissions
      );

}
