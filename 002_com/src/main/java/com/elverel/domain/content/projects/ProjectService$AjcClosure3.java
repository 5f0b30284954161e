/*
 * Around closure that resumes createProjectWithParentLuid_aroundBody2 and returns its result,
 * taking all eight values from state.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectService$AjcClosure3 extends AroundClosure {
  public ProjectService$AjcClosure3(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state =  super.state;
    // Slots four and five are unboxed to boolean, and slots two, three and six are cast to String.
    return ProjectService.createProjectWithParentLuid_aroundBody2((ProjectService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (String)state[3], Conversions.booleanValue(state[4]), Conversions.booleanValue(state[5]), (String)state[6], (JoinPoint)state[7]);
  }
}
