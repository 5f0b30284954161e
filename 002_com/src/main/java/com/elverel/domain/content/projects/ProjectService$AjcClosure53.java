/*
 * Executes ProjectService.setProjectDescription_aroundBody52 for an AspectJ around closure,
 * mapping captured state back to parameters.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectService$AjcClosure53 extends AroundClosure {

public ProjectService$AjcClosure53(Object[] args) { super(args); }

public Object run(Object[] args) {
	Object[] state = (Object[])this.state;
	// The ProjectService comes from args[0]; state supplies the user, the int in slot 2, the
	// String and the JoinPoint, and null stands in for the void result.
	ProjectService.setProjectDescription_aroundBody52((ProjectService)args[0],(IAuthenticatedUser)state[1],Conversions.intValue(state[2]),(String)state[3],(JoinPoint)state[4]);
	return null;
}
}
