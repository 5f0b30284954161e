/*
 * String constants naming the scopes an API token can carry.
 */
package com.elverel.api.rest.util;

public abstract class ApiTokenScopes {
  public static final String NONE = "";
  public static final String GROUPUSERMGMT = "groupusermgmt";
}
