/*
 * Around closure for deleteProjectDeleteProject_aroundBody42, which takes a service, two users, an
 * int and the join point.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// Generated code for aspect.
public class ProjectService$AjcClosure43 extends AroundClosure {
  public ProjectService$AjcClosure43(Object[] args) {
    super(args);
  }
  public Object run(Object[] args) {
    Object[] state =  super.state;
    // The service comes from run's args. The users come from state slots one and two, slot three
    // is unboxed to int, and the join point comes from slot four.
    ProjectService.deleteProjectDeleteProject_aroundBody42((ProjectService)args[0], (IAuthenticatedUser)state[1], (IAuthenticatedUser)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);
    return null;
  }
}
