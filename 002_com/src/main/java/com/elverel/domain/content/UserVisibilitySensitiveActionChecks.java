package com.elverel.domain.content;

import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Map;

/**
 * A wrapper of capability checks to check not only for capability, but for the ability to query user info
 */
public class UserVisibilitySensitiveActionChecks extends CapabilityChecks
{
    /**
     * Holds the same service given to the superclass, whose field is private.
     */
    private IAuthorizationService m_authorizationService;

    public UserVisibilitySensitiveActionChecks(IAuthorizationService authorizationService, List<Cap> capList)
    {
        super(capList, authorizationService);
        m_authorizationService = authorizationService;
    }

    /**
     * Refuses before any capability is checked when the user cannot query other users. Otherwise
     * returns the inherited capability check.
     */
    public boolean isAllowed(IAuthenticatedUser user, Map<Cap, IPermission.EffectivePermissionReason> capMap)
    {
        if (!m_authorizationService.canUserQueryOtherUsers(user))
        {
            return false;
        }
        return isAllowed(capMap);
    }
}
