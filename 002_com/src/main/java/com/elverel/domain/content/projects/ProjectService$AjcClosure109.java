/*
 * Around closure for deletePageOfFlowDrafts_aroundBody108, which takes two service references, a
 * user, a list and the join point.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjectService$AjcClosure109 extends AroundClosure {
  public ProjectService$AjcClosure109(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state =  super.state;
    // Both service arguments come from state slots zero and one, and the list is passed on as a
    // raw List.
    ProjectService.deletePageOfFlowDrafts_aroundBody108((ProjectService)state[0], (ProjectService)state[1], (IAuthenticatedUser)state[2], (List)state[3], (JoinPoint)state[4]);
    return null;
  }
}
