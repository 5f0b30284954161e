package com.elverel.domain.authorization;

import java.util.Set;

/**
 * Returned by getPermissibleResourcesFilter for one user, resource type and capability list.
 */
public interface IAuthorizationFilter {

  /**
   * Tests one resource id against the filter.
   */
  boolean isPermissible(Integer resourceId);

  int size();

  /**
   * Keeps only the permissible ids that are also among the given ids.
   */
  void mergePermissibleIds(Set<Integer> permissibleIds);
}
