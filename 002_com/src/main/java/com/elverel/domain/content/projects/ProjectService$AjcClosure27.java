/*
 * Around closure resuming deletePageOfWorkbooks_aroundBody26 for advice that proceeds.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Generated code for aspect.
public class ProjectService$AjcClosure27 extends AroundClosure {
  public ProjectService$AjcClosure27(Object[] args) {
    super(args);
  }
  public Object run(Object[] args) {
    Object[] state =  super.state;
    // The service comes from run's args rather than state, while the user, list and join point
    // come from state slots one to three.
    ProjectService.deletePageOfWorkbooks_aroundBody26((ProjectService)args[0], (IAuthenticatedUser)state[1], (List)state[2], (JoinPoint)state[3]);
    return null;
  }
}
