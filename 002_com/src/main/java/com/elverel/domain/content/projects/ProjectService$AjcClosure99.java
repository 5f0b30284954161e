/*
 * Calls ProjectService.transferProjectOwnership_aroundBody98 for an AspectJ around closure that
 * carries two ProjectService references in state.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectService$AjcClosure99 extends AroundClosure {

public ProjectService$AjcClosure99(Object[] args) { super(args); }

public Object run(Object[] args) {
	Object[] state = (Object[])this.state;
	// Slot 1 holds a second ProjectService, so the user, both ints and the JoinPoint each sit one
	// slot later than in the closures for bodies 88 and 90.
	ProjectService.transferProjectOwnership_aroundBody98((ProjectService)state[0],(ProjectService)state[1],(IAuthenticatedUser)state[2],Conversions.intValue(state[3]),Conversions.intValue(state[4]),(JoinPoint)state[5]);
	return null;
}
}
