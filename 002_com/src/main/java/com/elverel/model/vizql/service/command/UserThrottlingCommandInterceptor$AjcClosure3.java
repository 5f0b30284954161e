/*
 * Closure the transaction aspect runs to go on into the instrumentation layer; it passes args[0]
 * as the interceptor and takes the params and join point from its state.
 */
package com.elverel.model.vizql.service.command;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class UserThrottlingCommandInterceptor$AjcClosure3 extends AroundClosure
{
  public UserThrottlingCommandInterceptor$AjcClosure3(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] state = super.state;

    return UserThrottlingCommandInterceptor.preProcess_aroundBody2((UserThrottlingCommandInterceptor)args[0], (CommandParams)state[1], (JoinPoint)state[2]);
  }
}
