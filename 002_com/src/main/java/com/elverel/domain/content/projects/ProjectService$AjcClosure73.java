/*
 * Returns the result of ProjectService.updateProject_aroundBody72 through an AspectJ around
 * closure.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectService$AjcClosure73 extends AroundClosure {

public ProjectService$AjcClosure73(Object[] args) { super(args); }

public Object run(Object[] args) {
	Object[] state = (Object[])this.state;
	// The target is read from args[0]. Only slot 2 is unboxed; the two Boolean slots stay boxed,
	// so a null in either passes through unchanged.
	return ProjectService.updateProject_aroundBody72((ProjectService)args[0],(IAuthenticatedUser)state[1],Conversions.intValue(state[2]),(String)state[3],(String)state[4],(Boolean)state[5],(Boolean)state[6],(JoinPoint)state[7]);
}
}
