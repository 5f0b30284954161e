/*
 * Map keys shared by the permission audit payloads, so that the base, create, delete and
 * delete-all events name their entries the same way.
 */
package com.elverel.domain.authorization.auditevent;

public class PermissionsAuditEventDataKeys {
  public static final String AUTHORIZABLE_TYPE = "authorizableType";
  public static final String CONTENT_IDS = "contentIds";
  public static final String EXPLICIT_PERMISSIONS = "explicitPermissions";
  public static final String UNSPECIFIED_PERMISSIONS = "unspecifiedPermissions";
}
