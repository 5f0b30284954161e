/*
 * Around closure for deleteProjectDeleteProject_aroundBody44 that reads all five arguments from
 * state.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// Generated code for aspect.
public class ProjectService$AjcClosure45 extends AroundClosure {
  public ProjectService$AjcClosure45(Object[] args) {
    super(args);
  }
  public Object run(Object[] args) {
    Object[] state =  super.state;
    // Slots one and two are both cast to the user type, and slot three is unboxed to int before
    // the call.
    ProjectService.deleteProjectDeleteProject_aroundBody44((ProjectService)state[0], (IAuthenticatedUser)state[1], (IAuthenticatedUser)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);
    return null;
  }
}
