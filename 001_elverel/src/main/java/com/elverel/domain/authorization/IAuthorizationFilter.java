package com.elverel.domain.authorization;

/**
 * Returned by getPermissibleResourcesFilter for one user, resource type and capability list.
 */
public interface IAuthorizationFilter {

  /**
   * Tests one resource id against the filter.
   */
  boolean isPermissible(Integer resourceId);

  int size();
}
