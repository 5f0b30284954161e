/*
 * Around closure for deletePageOfMetrics_aroundBody116, reading all five arguments from its state
 * array.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjectService$AjcClosure117 extends AroundClosure {
  public ProjectService$AjcClosure117(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state =  super.state;
    // Null is returned since the body is void, and state slots three and four carry the list and
    // the join point.
    ProjectService.deletePageOfMetrics_aroundBody116((ProjectService)state[0], (ProjectService)state[1], (IAuthenticatedUser)state[2], (List)state[3], (JoinPoint)state[4]);
    return null;
  }
}
