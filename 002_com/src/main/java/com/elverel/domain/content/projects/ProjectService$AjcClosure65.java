/*
 * Calls ProjectService.setProjectControlledPermissionsEnabled_aroundBody64 for an AspectJ around
 * closure.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectService$AjcClosure65 extends AroundClosure {

public ProjectService$AjcClosure65(Object[] args) { super(args); }

public Object run(Object[] args) {
	Object[] state = (Object[])this.state;
	// The target is args[0]. The raw List in slot 2 is followed by two flags unboxed with
	// Conversions.booleanValue, and null replaces the void result.
	ProjectService.setProjectControlledPermissionsEnabled_aroundBody64((ProjectService)args[0],(IAuthenticatedUser)state[1],(List)state[2],Conversions.booleanValue(state[3]),Conversions.booleanValue(state[4]),(JoinPoint)state[5]);
	return null;
}
}
