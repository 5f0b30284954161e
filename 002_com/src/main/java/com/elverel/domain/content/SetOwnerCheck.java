/*
 * Controls who may change a resource's owner. getChangeOwnerSetting reads one config string and
 * turns it into a ChangeOwnerSetting, which callers then pass to isAllowed. isAllowed first
 * requires that the user may query other users, and then applies the chosen setting.
 */
package com.elverel.domain.content;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.user.IAuthenticatedUser;

public class SetOwnerCheck
{
    private IAuthorizationService m_authorizationService;

    public SetOwnerCheck(IAuthorizationService authorizationService)
    {
        m_authorizationService = authorizationService;
    }

    public ChangeOwnerSetting getChangeOwnerSetting(IAppConfig appConfig)
    {
        // Matching ignores case. "adminonly" selects AdminsOnly and "true" selects
        // AdminsAndOwners. Any other value, or a null (equalsIgnoreCase returns false for null),
        // selects NotEnabled.
        String value = appConfig.getString("wgserver.change_owner.enabled");
        if ("adminonly".equalsIgnoreCase(value))
        {
            return ChangeOwnerSetting.AdminsOnly;
        }
        else if ("true".equalsIgnoreCase(value))
        {
            return ChangeOwnerSetting.AdminsAndOwners;
        }
        return ChangeOwnerSetting.NotEnabled;
    }

    public boolean isAllowed(IAuthenticatedUser user, int ownerId, int projectOwnerId, boolean isProjectLeader,
            ChangeOwnerSetting configSetting)
    {
        // Any site admin counts here; no site id is compared.
        boolean isAdmin = user.isSiteAdmin() || user.isSystemAdmin();
        boolean isOwnerOfResource = ownerId == user.getUserId();
        boolean isOwnerOfProject = projectOwnerId == user.getUserId();
        boolean isOwner = isOwnerOfResource || isOwnerOfProject;

        // This check applies under every setting, so a user who cannot query other users is always
        // refused.
        if (!m_authorizationService.canUserQueryOtherUsers(user))
        {
            return false;
        }

        if (configSetting == ChangeOwnerSetting.AdminsOnly)
        {
            if (!isAdmin)
            {
                return false;
            }
        }
        else if (configSetting == ChangeOwnerSetting.AdminsAndOwners)
        {
            if (!isAdmin && !isOwner && !isProjectLeader)
            {
                return false;
            }
        }

        // Under NotEnabled, only the query check above is applied.
        return true;
    }
}
