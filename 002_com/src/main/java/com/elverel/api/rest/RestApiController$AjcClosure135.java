/*
 * Has the same nine-slot layout as the closure for getViewData_aroundBody132 but calls
 * getViewData_aroundBody134 instead, so the two closures cannot stand in for each other.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiDataExportProperties;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure135
  extends AroundClosure
{
  public RestApiController$AjcClosure135(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // Casts follow the order version, language, user, export properties, two Strings, response and
    // join point. A different order would throw ClassCastException or pass the Strings in the
    // wrong places.
    RestApiController.getViewData_aroundBody134((RestApiController)state[0], (RestApiVersion)state[1], (LanguageCode)state[2], (IAuthenticatedUser)state[3], (RestApiDataExportProperties)state[4], (String)state[5], (String)state[6], (HttpServletResponse)state[7], (JoinPoint)state[8]);
    return null;
  }
}
