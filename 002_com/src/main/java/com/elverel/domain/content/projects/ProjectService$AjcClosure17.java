/*
 * Around closure for moveProject_aroundBody16, returning whatever that body returns.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectService$AjcClosure17 extends AroundClosure {
  public ProjectService$AjcClosure17(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state =  super.state;
    // The service comes from run's args. Slot two is unboxed to int, while slot three stays a
    // boxed Integer and so may hold null.
    return ProjectService.moveProject_aroundBody16((ProjectService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (Integer)state[3], (JoinPoint)state[4]);
  }
}
