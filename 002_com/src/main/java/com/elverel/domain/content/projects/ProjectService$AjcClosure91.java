/*
 * Calls ProjectService.transferProjectOwnership_aroundBody90 for an AspectJ around closure,
 * reading every argument, the target included, from state.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectService$AjcClosure91 extends AroundClosure {

public ProjectService$AjcClosure91(Object[] args) { super(args); }

public Object run(Object[] args) {
	Object[] state = (Object[])this.state;
	// Slots 2 and 3 are both int, so only their position keeps their order; null replaces the void
	// result.
	ProjectService.transferProjectOwnership_aroundBody90((ProjectService)state[0],(IAuthenticatedUser)state[1],Conversions.intValue(state[2]),Conversions.intValue(state[3]),(JoinPoint)state[4]);
	return null;
}
}
