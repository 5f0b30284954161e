/*
 * Returns the result of ProjectService.createDefaultProject_aroundBody84 for an AspectJ around
 * closure.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectService$AjcClosure85 extends AroundClosure {

public ProjectService$AjcClosure85(Object[] args) { super(args); }

public Object run(Object[] args) {
	Object[] state = (Object[])this.state;
	// The target is read from args[0]. The user is in slot 1, two ints are unboxed from slots 2
	// and 3, and the JoinPoint is in slot 4; the body's value is returned as Object.
	return ProjectService.createDefaultProject_aroundBody84((ProjectService)args[0],(IAuthenticatedUser)state[1],Conversions.intValue(state[2]),Conversions.intValue(state[3]),(JoinPoint)state[4]);
}
}
