/*
 * Packs a RestApiController, a RestApiVersion and a JoinPoint into an AspectJ AroundClosure so
 * that calling run later hands them to doSwagger_aroundBody0.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure1
  extends AroundClosure
{
  public RestApiController$AjcClosure1(Object[] args)
  {
    super(args);
  }
  
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // Slot order is fixed: controller, version, then join point.
    return RestApiController.doSwagger_aroundBody0((RestApiController)state[0], (RestApiVersion)state[1], (JoinPoint)state[2]);
  }
}
