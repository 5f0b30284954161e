/*
 * Bundles eight values, among them an HttpServletResponse and a second String after the response,
 * and replays them into refreshWorkbook_aroundBody108 when run is called.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure109
  extends AroundClosure
{
  public RestApiController$AjcClosure109(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // Two String slots sit at positions 3 and 6 with the request and response between them, so
    // swapping them would still pass the casts but feed the wrong values.
    return RestApiController.refreshWorkbook_aroundBody108((RestApiController)state[0], (RestApiVersion)state[1], (IAuthenticatedUser)state[2], (String)state[3], (TsRequest)state[4], (HttpServletResponse)state[5], (String)state[6], (JoinPoint)state[7]);
  }
}
