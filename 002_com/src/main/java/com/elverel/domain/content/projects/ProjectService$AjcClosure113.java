/*
 * Around closure resuming deletePageOfDatasources_aroundBody112 with five values saved in its
 * state array.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjectService$AjcClosure113 extends AroundClosure {
  public ProjectService$AjcClosure113(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state =  super.state;
    // State slots zero and one are both cast to ProjectService, slot two is the user and slot
    // three the list.
    ProjectService.deletePageOfDatasources_aroundBody112((ProjectService)state[0], (ProjectService)state[1], (IAuthenticatedUser)state[2], (List)state[3], (JoinPoint)state[4]);
    return null;
  }
}
