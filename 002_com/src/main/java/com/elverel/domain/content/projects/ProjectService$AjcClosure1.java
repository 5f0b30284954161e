/*
 * AspectJ around closure that lets advice resume createProjectWithParentLuid_aroundBody0 with the
 * values it was built with.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectService$AjcClosure1 extends AroundClosure {
  public ProjectService$AjcClosure1(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state =  super.state;
    // The service comes from run's args. The user, the three strings and the two unboxed booleans
    // come from state slots one to six, and the join point from slot seven.
    return ProjectService.createProjectWithParentLuid_aroundBody0((ProjectService)args[0], (IAuthenticatedUser)state[1], (String)state[2], (String)state[3], Conversions.booleanValue(state[4]), Conversions.booleanValue(state[5]), (String)state[6], (JoinPoint)state[7]);
  }
}
