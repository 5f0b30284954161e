package com.elverel.domain.authorization;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Container class to store effective project leader permissions for a User
 * It's a map (User -> (Resource -> Permission))
 */
@SuppressWarnings("serial")
class EffectiveProjectLeaderPermissions extends HashMap<Integer, Map<Integer, Integer>> {

  /**
   * Applies the given permission to the target user, keeping the higher value.
   */
  void applyToUser(Integer userId, Integer resourceId, Integer permission) {
    // Create the hashmap for the user if it doesn't exist.
    Map<Integer, Integer> projectsForUser = findOrCreateMappingForUser(userId);

    addOrReplacePermission(projectsForUser, resourceId, permission);
  }

  /**
   * Applies the given permission to the target users, keeping the higher value.
   */
  void applyToUsers(Collection<Integer> userIds, Integer resourceId, Integer permission) {
    // An empty collection changes nothing.
    for (Integer userId : userIds) {
      // Create the hashmap for the user if it doesn't exist.
      Map<Integer, Integer> projectsForUser = findOrCreateMappingForUser(userId);

      addOrReplacePermission(projectsForUser, resourceId, permission);
    }
  }

  private Map<Integer, Integer> findOrCreateMappingForUser(Integer userId) {
    // putIfAbsent returns the existing map, or null when it inserted the new one. In that case the
    // freshly inserted map is fetched.
    Map<Integer, Integer> projectsForUser = this.putIfAbsent(userId, new HashMap<>());
    if (projectsForUser != null) {
      return projectsForUser;
    }
    return this.get(userId);
  }

  private void addOrReplacePermission(Map<Integer, Integer> projectsForUser,
      Integer resourceId, Integer permission) {
    // Keeps the higher value. For example, an existing 2 with a new 5 gives 5, while an existing 5
    // with a new 2 stays 5.
    Integer existingPermissionValue = projectsForUser.putIfAbsent(resourceId, permission);

    // If there was a project already, keep the higher permission
    if (existingPermissionValue != null && existingPermissionValue < permission) {
      projectsForUser.put(resourceId, permission);
    }
  }
}
