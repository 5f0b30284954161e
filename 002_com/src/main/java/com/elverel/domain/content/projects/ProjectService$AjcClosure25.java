/*
 * Around closure for deletePageOfMetrics_aroundBody24, with every argument read back from the
 * state array.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Generated code for aspect.
public class ProjectService$AjcClosure25 extends AroundClosure {
  public ProjectService$AjcClosure25(Object[] args) {
    super(args);
  }
  public Object run(Object[] args) {
    Object[] state =  super.state;
    // State slot zero is the service, slot one the user, slot two the list and slot three the join
    // point.
    ProjectService.deletePageOfMetrics_aroundBody24((ProjectService)state[0], (IAuthenticatedUser)state[1], (List)state[2], (JoinPoint)state[3]);
    return null;
  }
}
