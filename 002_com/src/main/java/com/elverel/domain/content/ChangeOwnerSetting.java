package com.elverel.domain.content;

/**
 * Built by SetOwnerCheck.getChangeOwnerSetting, where any unrecognised value becomes NotEnabled.
 */
public enum ChangeOwnerSetting
{
    // Only server admins can change owners
    AdminsOnly,
    // Server admins and current owners can change owners
    AdminsAndOwners,
    // This mode allows anyone with correct capability to change owners.
    NotEnabled,
}
