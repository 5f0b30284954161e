/*
 * Holds one immutable cell of an effective-permissions result: a user id, a resource id, a
 * capability and the reason that decided it. One constructor takes the reason directly; the other
 * turns a string into it.
 */
package com.elverel.domain.authorization;

/**
 * Holds the effective permission of Users
 */
public class EffectivePermission implements IEffectivePermission {

  private final int m_userId;
  private final int m_resourceId;
  private final Cap m_capability;
  private final IPermission.EffectivePermissionReason m_permission;

  /**
   * Constructs the object
   *
   * @param userId     User's Id
   * @param resourceId Content Id
   * @param capability Capability
   */
  public EffectivePermission(int userId, int resourceId, Cap capability, String permissionStr) {
    m_userId = userId;
    m_resourceId = resourceId;
    m_capability = capability;
    // The string is translated through Permission.STRING_TO_ENUM; the other constructor takes the
    // reason without any lookup.
    m_permission = Permission.STRING_TO_ENUM.get(permissionStr);
  }

  public EffectivePermission(int userId, int resourceId, Cap capability,
      IPermission.EffectivePermissionReason permission) {
    m_userId = userId;
    m_resourceId = resourceId;
    m_capability = capability;
    m_permission = permission;
  }

  @Override
  public int getUserId() {
    return m_userId;
  }

  @Override
  public int getResourceId() {
    return m_resourceId;
  }

  @Override
  public Cap getCapability() {
    return m_capability;
  }

  @Override
  public IPermission.EffectivePermissionReason getPermissionReason() {
    return m_permission;
  }
}
