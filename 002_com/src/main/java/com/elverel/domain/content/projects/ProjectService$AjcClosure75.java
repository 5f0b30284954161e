/*
 * Returns the result of ProjectService.updateProject_aroundBody74 through an AspectJ around
 * closure, with the target in state[0].
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectService$AjcClosure75 extends AroundClosure {

public ProjectService$AjcClosure75(Object[] args) { super(args); }

public Object run(Object[] args) {
	Object[] state = (Object[])this.state;
	// The two String slots and the two boxed Boolean slots are passed as they are, while slot 2
	// goes through Conversions.intValue.
	return ProjectService.updateProject_aroundBody74((ProjectService)state[0],(IAuthenticatedUser)state[1],Conversions.intValue(state[2]),(String)state[3],(String)state[4],(Boolean)state[5],(Boolean)state[6],(JoinPoint)state[7]);
}
}
