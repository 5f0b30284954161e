/*
 * Invokes ProjectService.setProjectOwner_aroundBody80 for an AspectJ around closure.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectService$AjcClosure81 extends AroundClosure {

public ProjectService$AjcClosure81(Object[] args) { super(args); }

public Object run(Object[] args) {
	Object[] state = (Object[])this.state;
	// The target is read from args[0]. Slots 2 and 3 are both unboxed with Conversions.intValue,
	// so if they were swapped in the captured array, the ints would arrive in the wrong order with
	// no error.
	ProjectService.setProjectOwner_aroundBody80((ProjectService)args[0],(IAuthenticatedUser)state[1],Conversions.intValue(state[2]),Conversions.intValue(state[3]),(JoinPoint)state[4]);
	return null;
}
}
