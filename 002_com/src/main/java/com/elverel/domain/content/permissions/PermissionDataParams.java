/*
 * Mutable flag holder handed to permission providers; includeRoleData defaults to false.
 */
package com.elverel.domain.content.permissions;

public class PermissionDataParams {

    public boolean includeRoleData;
}
