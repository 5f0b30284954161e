/*
 * Around closure for deletePageOfFlows_aroundBody36 that draws every argument from its state
 * array.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Generated code for aspect.
public class ProjectService$AjcClosure37 extends AroundClosure {
  public ProjectService$AjcClosure37(Object[] args) {
    super(args);
  }
  public Object run(Object[] args) {
    Object[] state =  super.state;
    // Slots zero to three hold the service, user, list and join point, and run then returns null.
    ProjectService.deletePageOfFlows_aroundBody36((ProjectService)state[0], (IAuthenticatedUser)state[1], (List)state[2], (JoinPoint)state[3]);
    return null;
  }
}
