/*
 * Around closure for deletePageOfWorkbooks_aroundBody114 that replays five values held in its
 * state array.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjectService$AjcClosure115 extends AroundClosure {
  public ProjectService$AjcClosure115(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state =  super.state;
    // Slot order is service, service, user, list, join point, and run's own args array is not read
    // here.
    ProjectService.deletePageOfWorkbooks_aroundBody114((ProjectService)state[0], (ProjectService)state[1], (IAuthenticatedUser)state[2], (List)state[3], (JoinPoint)state[4]);
    return null;
  }
}
