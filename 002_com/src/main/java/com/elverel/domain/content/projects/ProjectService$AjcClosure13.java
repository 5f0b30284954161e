/*
 * Around closure that resumes getProject_aroundBody12 and returns its result to the advice that
 * called run.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectService$AjcClosure13 extends AroundClosure {
  /**
   * The array handed to super becomes the state that run reads by index.
   */
  public ProjectService$AjcClosure13(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state =  super.state;
    // The service, the user, the int unboxed from slot two and the join point are all taken from
    // state.
    return ProjectService.getProject_aroundBody12((ProjectService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
  }
}
