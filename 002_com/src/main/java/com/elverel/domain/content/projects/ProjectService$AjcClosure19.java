/*
 * Around closure for moveProject_aroundBody18, with every argument read from the stored state.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectService$AjcClosure19 extends AroundClosure {
  public ProjectService$AjcClosure19(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state =  super.state;
    // Slot two becomes a primitive int through Conversions, while slot three is kept as an Integer
    // and may be null.
    return ProjectService.moveProject_aroundBody18((ProjectService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (Integer)state[3], (JoinPoint)state[4]);
  }
}
