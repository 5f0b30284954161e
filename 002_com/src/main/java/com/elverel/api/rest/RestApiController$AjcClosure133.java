/*
 * Stores nine values, with a LanguageCode ahead of the user and a RestApiDataExportProperties
 * after it, and replays them into getViewData_aroundBody132 when run is invoked.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiDataExportProperties;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure133
  extends AroundClosure
{
  public RestApiController$AjcClosure133(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // The LanguageCode at index 2 moves the user to index 3, unlike most closures in this package.
    // The body returns nothing, so run gives back null below.
    RestApiController.getViewData_aroundBody132((RestApiController)state[0], (RestApiVersion)state[1], (LanguageCode)state[2], (IAuthenticatedUser)state[3], (RestApiDataExportProperties)state[4], (String)state[5], (String)state[6], (HttpServletResponse)state[7], (JoinPoint)state[8]);
    return null;
  }
}
