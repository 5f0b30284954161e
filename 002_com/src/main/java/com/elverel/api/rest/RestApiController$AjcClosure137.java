/*
 * Packs the controller, version, user, PagingParams, a String, a filter query, a List, a fields
 * list and the JoinPoint, and forwards them to getViews_aroundBody136 when run is called.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiFieldsList;
import com.elverel.api.rest.util.RestApiFilterQuery;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure137
  extends AroundClosure
{
  public RestApiController$AjcClosure137(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // The String comes before the filter query here. The raw List cast does not check element
    // types, so a bad element would fail only where the body reads it.
    return RestApiController.getViews_aroundBody136((RestApiController)state[0], (RestApiVersion)state[1], (IAuthenticatedUser)state[2], (PagingParams)state[3], (String)state[4], (RestApiFilterQuery)state[5], (List)state[6], (RestApiFieldsList)state[7], (JoinPoint)state[8]);
  }
}
