package com.elverel.domain.authorization;

/**
 * interface to calculated effective permission
 */
public interface IEffectivePermission {

  int getUserId();
  int getResourceId();
  Cap getCapability();
  /**
   * The reason decides the outcome through isAllowed; for example, USER_LICENSING means denied.
   */
  IPermission.EffectivePermissionReason getPermissionReason();
}
