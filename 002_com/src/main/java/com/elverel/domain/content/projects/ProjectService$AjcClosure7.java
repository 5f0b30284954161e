/*
 * Returns the result of ProjectService.createProject_aroundBody6 for an AspectJ around closure,
 * with every argument read from state.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectService$AjcClosure7 extends AroundClosure {

public ProjectService$AjcClosure7(Object[] args) { super(args); }

public Object run(Object[] args) {
	Object[] state = (Object[])this.state;
	// The slot layout matches the createProject closure that reads args, but here state[0] is the
	// target. Slot 6 stays a boxed Integer, so null can pass through it.
	return ProjectService.createProject_aroundBody6((ProjectService)state[0],(IAuthenticatedUser)state[1],(String)state[2],(String)state[3],Conversions.booleanValue(state[4]),Conversions.booleanValue(state[5]),(Integer)state[6],(JoinPoint)state[7]);
}
}
