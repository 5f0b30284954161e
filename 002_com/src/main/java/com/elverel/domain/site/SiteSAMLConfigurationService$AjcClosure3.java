/*
 * AspectJ around closure for setUserAuthSetting: run takes the service from os[0] and the actor,
 * unboxed user id and setting from state slots 1 to 3, calls the static body and returns null.
 */
package com.elverel.domain.site;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.SiteUserAuthSetting;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SiteSAMLConfigurationService$AjcClosure3 extends AroundClosure
{
  public SiteSAMLConfigurationService$AjcClosure3(Object[] os)
  {
    super(os);
  }

  public Object run(Object[] os)
  {
    Object[] state = this.state;
    SiteSAMLConfigurationService.setUserAuthSetting_aroundBody2((SiteSAMLConfigurationService)os[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (SiteUserAuthSetting)state[3]);
    return null;
  }
}
