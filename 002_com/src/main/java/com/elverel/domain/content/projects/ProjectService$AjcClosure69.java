/*
 * Runs ProjectService.setProjectNameImpl_aroundBody68 for an AspectJ around closure, passing two
 * ProjectService references taken from state.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.projects.entity.Project;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjectService$AjcClosure69 extends AroundClosure {

public ProjectService$AjcClosure69(Object[] args) { super(args); }

public Object run(Object[] args) {
	Object[] state = (Object[])this.state;
	// state[0] and state[1] are both cast to ProjectService and passed separately. The
	// pending-items tracker, user, Project, String and JoinPoint follow, and run's args are not
	// used.
	ProjectService.setProjectNameImpl_aroundBody68((ProjectService)state[0],(ProjectService)state[1],(IPendingItemsTracker)state[2],(IAuthenticatedUser)state[3],(Project)state[4],(String)state[5],(JoinPoint)state[6]);
	return null;
}
}
