/*
 * Holds nine values (paging, a filter query, a List, a fields list, the servlet request and the
 * JoinPoint, among others) and passes them to getWorkbooks_aroundBody118 when run is invoked.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiFieldsList;
import com.elverel.api.rest.util.RestApiFilterQuery;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure119
  extends AroundClosure
{
  public RestApiController$AjcClosure119(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // The cast to raw List checks only that slot 5 is a List, not what its elements are, so a
    // wrong element type would surface only later, inside the body.
    return RestApiController.getWorkbooks_aroundBody118((RestApiController)state[0], (RestApiVersion)state[1], (IAuthenticatedUser)state[2], (PagingParams)state[3], (RestApiFilterQuery)state[4], (List)state[5], (RestApiFieldsList)state[6], (HttpServletRequest)state[7], (JoinPoint)state[8]);
  }
}
