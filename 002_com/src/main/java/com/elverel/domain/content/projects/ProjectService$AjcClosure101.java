/*
 * Around closure that lets AspectJ advice resume addContentToProject_aroundBody100, returning null
 * because the body yields no value.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// Generated code for aspect.
public class ProjectService$AjcClosure101 extends AroundClosure {
  public ProjectService$AjcClosure101(Object[] args) {
    super(args);
  }
  public Object run(Object[] args) {
    Object[] state =  super.state;
    // The service comes from the args given to run, while the user, content params, unboxed int
    // and join point come from state slots one to four.
    ProjectService.addContentToProject_aroundBody100((ProjectService)args[0], (IAuthenticatedUser)state[1], (ContentParams)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);
    return null;
  }
}
