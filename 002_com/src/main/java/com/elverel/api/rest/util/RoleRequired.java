package com.elverel.api.rest.util;

/**
 * A list of strings common to Controller methods.  Each representing a role required to access those particular
 * interactions.
 */
public abstract class RoleRequired {
  /**
   * These strings are the valid values for WithRestApiAuthenticatedUser.roleRequired.
   */
  public static final String NONE = "None";
  public static final String SERVER_ADMIN = "ServerAdministrator";
  public static final String SITE_ADMIN = "SiteAdministrator";
}
