/*
 * Runs ProjectService.setProjectNameImpl_aroundBody76 for an AspectJ around closure, rebuilding
 * its arguments from captured state.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.projects.entity.Project;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjectService$AjcClosure77 extends AroundClosure {

public ProjectService$AjcClosure77(Object[] args) { super(args); }

public Object run(Object[] args) {
	Object[] state = (Object[])this.state;
	// The target is read from args[0]. Slots 1 to 5 hold the IPendingItemsTracker, user, Project,
	// String and JoinPoint, and null is returned because the body is void.
	ProjectService.setProjectNameImpl_aroundBody76((ProjectService)args[0],(IPendingItemsTracker)state[1],(IAuthenticatedUser)state[2],(Project)state[3],(String)state[4],(JoinPoint)state[5]);
	return null;
}
}
