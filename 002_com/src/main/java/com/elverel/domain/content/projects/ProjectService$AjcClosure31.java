/*
 * Around closure for deletePageOfDatasources_aroundBody30, which takes a service, a user, a list
 * and the join point.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Generated code for aspect.
public class ProjectService$AjcClosure31 extends AroundClosure {
  public ProjectService$AjcClosure31(Object[] args) {
    super(args);
  }
  public Object run(Object[] args) {
    Object[] state =  super.state;
    // The service comes from run's args, and the user, list and join point from state slots one,
    // two and three.
    ProjectService.deletePageOfDatasources_aroundBody30((ProjectService)args[0], (IAuthenticatedUser)state[1], (List)state[2], (JoinPoint)state[3]);
    return null;
  }
}
