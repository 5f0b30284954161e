/*
 * Holds a fixed list of required capabilities and tests a user's capability map against it.
 * isAllowed passes only when every listed capability has an entry that is allowed, and it stops at
 * the first failure. canUserAuthorOnWeb is a separate check based on site role and admin flags.
 */
package com.elverel.domain.content;

import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CapabilityChecks
{
    /**
     * With an empty list the loop never runs, so isAllowed returns true for any map.
     */
    protected List<Cap> m_capabilitiesToCheck;

    private IAuthorizationService m_authorizationService;
    protected final Logger m_logger =
            LoggerFactory.getLogger(CapabilityChecks.class);

    public CapabilityChecks(List<Cap> capababilities, IAuthorizationService authorizationService)
    {
        m_capabilitiesToCheck = capababilities;
        m_authorizationService = authorizationService;
    }

    public boolean isAllowed(Map<Cap, IPermission.EffectivePermissionReason> capMap)
    {
        for (Cap cap : m_capabilitiesToCheck)
        {
            // A missing key counts as a denial in the same way as an explicit entry that is not
            // allowed.
            IPermission.EffectivePermissionReason capPermission = capMap.get(cap);
            if (capPermission == null || !capPermission.isAllowed())
            {
                m_logger.debug(capPermission == null ? "capPermission for capability " + cap + " was null"
                        : "capPermission for capability " + cap + " was not allowed");
                return false;
            }
        }
        return true;
    }

    protected boolean canUserAuthorOnWeb(IAuthenticatedUser user)
    {
        // A role that allows web_authoring is enough on its own; otherwise the user must be a site
        // admin or a system admin.
        return m_authorizationService.userSiteRoleAllowsCapability(user, Cap.web_authoring) ||
                user.isSiteAdmin() || user.isSystemAdmin();
    }
}
