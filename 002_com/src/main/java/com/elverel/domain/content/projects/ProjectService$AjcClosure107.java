/*
 * Around closure for moveContentToNewProject_aroundBody106, drawing all five values, the service
 * included, from the stored state.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// Generated code for aspect.
public class ProjectService$AjcClosure107 extends AroundClosure {
  public ProjectService$AjcClosure107(Object[] args) {
    super(args);
  }
  public Object run(Object[] args) {
    Object[] state =  super.state;
    // State order must match what the constructor was given: service, user, params, boxed int,
    // join point. A cast to the wrong type fails with ClassCastException.
    ProjectService.moveContentToNewProject_aroundBody106((ProjectService)state[0], (IAuthenticatedUser)state[1], (ContentParams)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);
    return null;
  }
}
