/*
 * Around closure that resumes createTopLevelProjectForUser_aroundBody10 and hands its result back
 * to the advice.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// Generated code for aspect.
public class ProjectService$AjcClosure11 extends AroundClosure {
  public ProjectService$AjcClosure11(Object[] args) {
    super(args);
  }
  public Object run(Object[] args) {
    Object[] state =  super.state;
    // State slot two holds a boxed number that Conversions unboxes to int, and slot three is the
    // join point, passed straight through.
    return ProjectService.createTopLevelProjectForUser_aroundBody10((ProjectService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
  }
}
