/*
 * Calls ProjectService.setProjectName_aroundBody50 for an AspectJ around closure, using only
 * captured state.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectService$AjcClosure51 extends AroundClosure {

public ProjectService$AjcClosure51(Object[] args) { super(args); }

public Object run(Object[] args) {
	Object[] state = (Object[])this.state;
	// Here state[0] supplies the target, unlike the closure that reads it from args; slot 2 is
	// unboxed to int, and null is returned for the void body.
	ProjectService.setProjectName_aroundBody50((ProjectService)state[0],(IAuthenticatedUser)state[1],Conversions.intValue(state[2]),(String)state[3],(JoinPoint)state[4]);
	return null;
}
}
