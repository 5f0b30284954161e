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
  List<Integer> getContentItemIds();
  List<Cap> getCapabilities();
  /**
   * Gives the entry for one (user, resource, capability) triplet, taken from the matching lists;
   * null when the matrix has no such entry.
   */
  IEffectivePermission getEffectivePermission(int userId, int resourceId, Cap capability);
}
