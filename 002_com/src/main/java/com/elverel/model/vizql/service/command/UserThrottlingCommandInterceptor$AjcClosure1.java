/*
 * Closure that, when run, calls the throttling check body with the interceptor, command params and
 * join point held in its state array at indexes 0, 1 and 2.
 */
package com.elverel.model.vizql.service.command;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UserThrottlingCommandInterceptor$AjcClosure1 extends AroundClosure
{
  public UserThrottlingCommandInterceptor$AjcClosure1(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] state = super.state;

    return UserThrottlingCommandInterceptor.preProcess_aroundBody0((UserThrottlingCommandInterceptor)state[0], (CommandParams)state[1], (JoinPoint)state[2]);
  }
}
