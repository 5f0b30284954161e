/*
 * Around closure that resumes setProjectNameImpl_aroundBody46 with two service references, a
 * pending-items tracker, a user, a project entity, a String and the join point.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Generated code for aspect.
public class ProjectService$AjcClosure47 extends AroundClosure {
  public ProjectService$AjcClosure47(Object[] args) {
    super(args);
  }
  public Object run(Object[] args) {
    Object[] state =  super.state;
    // The seven state slots are read in call order: slot four is cast to the Project entity and
    // slot five to String, and null is returned.
    ProjectService.setProjectNameImpl_aroundBody46((ProjectService)state[0], (ProjectService)state[1], (IPendingItemsTracker)state[2], (IAuthenticatedUser)state[3], (com.elverel.domain.content.projects.entity.Project)state[4], (String)state[5], (JoinPoint)state[6]);
    return null;
  }
}
