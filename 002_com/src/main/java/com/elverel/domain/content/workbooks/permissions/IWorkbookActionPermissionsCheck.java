/*
 * Declares one pluggable check on workbook actions: isEnabled reports whether the check applies,
 * and isAllowed decides for a user, workbook and site, given the user's default capabilities and
 * the reason each is in effect.
 */
package com.elverel.domain.content.workbooks.permissions;

import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Map;

public interface IWorkbookActionPermissionsCheck
{
   boolean isEnabled();
   
   boolean isAllowed(IAuthenticatedUser user, 
         Map<Cap, IPermission.EffectivePermissionReason> defaultCapabilities,
         Workbook workbook, 
         ISite site);

}
