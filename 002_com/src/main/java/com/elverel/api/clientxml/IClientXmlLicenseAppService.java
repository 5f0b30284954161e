/*
 * Declares three license-related operations, two report collectors returning nothing and one
 * returning an AuthorizeToRunResult; every member declares throws Exception.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.licensing.AuthorizationToRunDTO;
import com.elverel.domain.licensing.AuthorizeToRunResult;
import com.elverel.domain.user.IAuthenticatedUser;

public abstract interface IClientXmlLicenseAppService
{
  /**
   * The only member here that takes no IAuthenticatedUser.
   */
  public abstract void collectReport(String reportType, String reportData)
    throws Exception;

  public abstract void collectIbaReport(IAuthenticatedUser user, String reportData)
    throws Exception;

  public abstract AuthorizeToRunResult requestAuthorizationToRun(IAuthenticatedUser user, AuthorizationToRunDTO authorizationToRun)
    throws Exception;
}
