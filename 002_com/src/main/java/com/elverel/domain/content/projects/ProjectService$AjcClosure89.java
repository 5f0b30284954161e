/*
 * Calls ProjectService.transferProjectOwnership_aroundBody88 for an AspectJ around closure.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectService$AjcClosure89 extends AroundClosure {

public ProjectService$AjcClosure89(Object[] args) { super(args); }

public Object run(Object[] args) {
	Object[] state = (Object[])this.state;
	// The target is read from args[0]. Two ints are unboxed from slots 2 and 3 and the JoinPoint
	// comes from slot 4; null is returned because the body is void.
	ProjectService.transferProjectOwnership_aroundBody88((ProjectService)args[0],(IAuthenticatedUser)state[1],Conversions.intValue(state[2]),Conversions.intValue(state[3]),(JoinPoint)state[4]);
	return null;
}
}
