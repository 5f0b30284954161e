package com.elverel.domain.authorization;

import java.util.List;

/**
 * An interface to represent matrix of user, resources and capabilities with the corresponding
 * effective permission entry for each triplet
 */
public interface IEffectivePermissionsMatrix {
  List<IEffectivePermission> getEffectivePermissions();
  List<Integer> getUserIds();
  List<Integer> getResourceIds();
  List<Integer> getCapabilityIds();
  /**
   * Gives the entry for one (user, resource, capability) triplet; all three are numeric ids from
   * the matching lists.
   */
  IEffectivePermission getEffectivePermission(int userId, int resourceId, int capabilityId);
}
