/*
 * Around closure for deletePageOfFlows_aroundBody110, replaying a service, a second service
 * reference, a user, a list and the join point from state.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjectService$AjcClosure111 extends AroundClosure {
  public ProjectService$AjcClosure111(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state =  super.state;
    // Returns null because the resumed body returns nothing, but run must yield an Object.
    ProjectService.deletePageOfFlows_aroundBody110((ProjectService)state[0], (ProjectService)state[1], (IAuthenticatedUser)state[2], (List)state[3], (JoinPoint)state[4]);
    return null;
  }
}
