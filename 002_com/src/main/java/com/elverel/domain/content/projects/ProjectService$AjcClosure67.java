/*
 * Calls ProjectService.setProjectControlledPermissionsEnabled_aroundBody66 for an AspectJ around
 * closure, using only captured state.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectService$AjcClosure67 extends AroundClosure {

public ProjectService$AjcClosure67(Object[] args) { super(args); }

public Object run(Object[] args) {
	Object[] state = (Object[])this.state;
	// state[0] is the target and slot 2 is a raw List. Slots 3 and 4 are unboxed to boolean, and
	// null is returned for the void body.
	ProjectService.setProjectControlledPermissionsEnabled_aroundBody66((ProjectService)state[0],(IAuthenticatedUser)state[1],(List)state[2],Conversions.booleanValue(state[3]),Conversions.booleanValue(state[4]),(JoinPoint)state[5]);
	return null;
}
}
