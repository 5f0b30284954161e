/*
 * Around closure for deleteProjectDeleteProject_aroundBody20, replaying two service references,
 * two users, an int and the join point.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectService$AjcClosure21 extends AroundClosure {
  public ProjectService$AjcClosure21(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state =  super.state;
    // The six state slots are read in order: services at zero and one, users at two and three, the
    // boxed int at four and the join point at five.
    ProjectService.deleteProjectDeleteProject_aroundBody20((ProjectService)state[0], (ProjectService)state[1], (IAuthenticatedUser)state[2], (IAuthenticatedUser)state[3], Conversions.intValue(state[4]), (JoinPoint)state[5]);
    return null;
  }
}
