/*
 * Runs ProjectService.setProjectNameImpl_aroundBody78 for an AspectJ around closure, reading the
 * target and every argument from state.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.projects.entity.Project;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjectService$AjcClosure79 extends AroundClosure {

public ProjectService$AjcClosure79(Object[] args) { super(args); }

public Object run(Object[] args) {
	Object[] state = (Object[])this.state;
	// Six slots, 0 to 5, are read without unboxing because every parameter here is a reference
	// type; the void body yields null.
	ProjectService.setProjectNameImpl_aroundBody78((ProjectService)state[0],(IPendingItemsTracker)state[1],(IAuthenticatedUser)state[2],(Project)state[3],(String)state[4],(JoinPoint)state[5]);
	return null;
}
}
