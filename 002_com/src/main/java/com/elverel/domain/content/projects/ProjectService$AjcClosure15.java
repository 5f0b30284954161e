/*
 * Around closure resuming getProjectContents_aroundBody14 and passing its return value back
 * through run.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// Generated code for aspect.
public class ProjectService$AjcClosure15 extends AroundClosure {
  public ProjectService$AjcClosure15(Object[] args) {
    super(args);
  }
  public Object run(Object[] args) {
    Object[] state =  super.state;
    // All four values come from state, and slot two is unboxed to int by Conversions before the
    // call.
    return ProjectService.getProjectContents_aroundBody14((ProjectService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
  }
}
