/*
 * Replays ProjectService.setProjectName_aroundBody48 for an AspectJ around closure, unpacking the
 * captured state array into typed arguments.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectService$AjcClosure49 extends AroundClosure {

/**
 * AroundClosure keeps the array given here as state, and run reads that array back slot by slot.
 */
public ProjectService$AjcClosure49(Object[] args) { super(args); }

public Object run(Object[] args) {
	Object[] state = (Object[])this.state;
	// The target is read from args[0] and state[0] is ignored, so the instance passed to run
	// receives the call; the void body yields null.
	ProjectService.setProjectName_aroundBody48((ProjectService)args[0],(IAuthenticatedUser)state[1],Conversions.intValue(state[2]),(String)state[3],(JoinPoint)state[4]);
	return null;
}
}
