/*
 * Around closure for deletePageOfDatasources_aroundBody32 with all four arguments held in state.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Generated code for aspect.
public class ProjectService$AjcClosure33 extends AroundClosure {
  public ProjectService$AjcClosure33(Object[] args) {
    super(args);
  }
  public Object run(Object[] args) {
    Object[] state =  super.state;
    // State order is service, user, list, join point, and null is returned because the body yields
    // nothing.
    ProjectService.deletePageOfDatasources_aroundBody32((ProjectService)state[0], (IAuthenticatedUser)state[1], (List)state[2], (JoinPoint)state[3]);
    return null;
  }
}
