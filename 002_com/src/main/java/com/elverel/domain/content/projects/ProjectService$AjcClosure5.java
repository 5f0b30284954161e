/*
 * Invokes ProjectService.createProject_aroundBody4 through an AspectJ around closure and returns
 * its result.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectService$AjcClosure5 extends AroundClosure {

public ProjectService$AjcClosure5(Object[] args) { super(args); }

public Object run(Object[] args) {
	Object[] state = (Object[])this.state;
	// The target comes from args[0]. Slots 4 and 5 are unboxed with Conversions.booleanValue,
	// while slot 6 stays a boxed Integer, so a null there passes through the cast.
	return ProjectService.createProject_aroundBody4((ProjectService)args[0],(IAuthenticatedUser)state[1],(String)state[2],(String)state[3],Conversions.booleanValue(state[4]),Conversions.booleanValue(state[5]),(Integer)state[6],(JoinPoint)state[7]);
}
}
