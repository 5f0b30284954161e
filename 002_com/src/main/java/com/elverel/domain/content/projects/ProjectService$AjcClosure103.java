/*
 * Around closure for addContentToProject_aroundBody102 that reads every value, the service
 * included, from the state array captured at construction.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.ContentParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// Generated code for aspect.
public class ProjectService$AjcClosure103 extends AroundClosure {
  public ProjectService$AjcClosure103(Object[] args) {
    super(args);
  }
  public Object run(Object[] args) {
    Object[] state =  super.state;
    // Slot three is unboxed to int through Conversions, and null is returned because run must
    // yield an Object.
    ProjectService.addContentToProject_aroundBody102((ProjectService)state[0], (IAuthenticatedUser)state[1], (ContentParams)state[2], Conversions.intValue(state[3]), (JoinPoint)state[4]);
    return null;
  }
}
