/*
 * Around closure for deletePageOfFlowDrafts_aroundBody40 with all four arguments kept in state.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Generated code for aspect.
public class ProjectService$AjcClosure41 extends AroundClosure {
  public ProjectService$AjcClosure41(Object[] args) {
    super(args);
  }
  public Object run(Object[] args) {
    Object[] state =  super.state;
    // State slots zero to three give the service, user, list and join point, and null is returned
    // after the call.
    ProjectService.deletePageOfFlowDrafts_aroundBody40((ProjectService)state[0], (IAuthenticatedUser)state[1], (List)state[2], (JoinPoint)state[3]);
    return null;
  }
}
