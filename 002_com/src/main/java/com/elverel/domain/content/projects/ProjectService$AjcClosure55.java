/*
 * Executes ProjectService.setProjectDescription_aroundBody54 for an AspectJ around closure,
 * drawing every argument from captured state.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectService$AjcClosure55 extends AroundClosure {

public ProjectService$AjcClosure55(Object[] args) { super(args); }

public Object run(Object[] args) {
	Object[] state = (Object[])this.state;
	// state[0] is the target, so the args passed to run are not read. The slot order user, int,
	// String, JoinPoint must match the array given to the constructor.
	ProjectService.setProjectDescription_aroundBody54((ProjectService)state[0],(IAuthenticatedUser)state[1],Conversions.intValue(state[2]),(String)state[3],(JoinPoint)state[4]);
	return null;
}
}
