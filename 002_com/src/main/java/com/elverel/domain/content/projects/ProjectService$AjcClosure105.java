/*
 * Around closure letting advice proceed into moveContentToNewProject_aroundBody104 with values
 * saved when it was built.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// Generated code for aspect.
public class ProjectService$AjcClosure105 extends AroundClosure {
  public ProjectService$AjcClosure105(Object[] args) {
    super(args);
  }
  public Object run(Object[] args) {
    Object[] state =  super.state;
    // The service is taken from run's own args, and the user, params, unboxed int and join point
    // from state slots one to four, after which null is returned.
    ProjectService.moveContentToNewProject_aroundBody104((ProjectService)args[0], (IAuthenticatedUser)state[1], (ContentParams)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);
    return null;
  }
}
