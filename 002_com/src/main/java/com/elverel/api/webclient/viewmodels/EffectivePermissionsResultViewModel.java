package com.elverel.api.webclient.viewmodels;

import java.util.List;

/**
 * The permissions grantees have on items once every rule is applied.
 */
public class EffectivePermissionsResultViewModel
{
    public final List<AuthorizableGranteePermissionViewModel> permissions;

    public EffectivePermissionsResultViewModel(List<AuthorizableGranteePermissionViewModel> permissions)
    {
        this.permissions = permissions;
    }
}
