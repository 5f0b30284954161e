/*
 * Invokes ProjectService.setAdminInsightsFlag_aroundBody94 for an AspectJ around closure, taking
 * the target from state[0].
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectService$AjcClosure95 extends AroundClosure {

public ProjectService$AjcClosure95(Object[] args) { super(args); }

public Object run(Object[] args) {
	Object[] state = (Object[])this.state;
	// The args given to run are not read, so the call goes to the ProjectService captured in
	// state[0]; slot 3 is unboxed to boolean.
	ProjectService.setAdminInsightsFlag_aroundBody94((ProjectService)state[0],(IAuthenticatedUser)state[1],(String)state[2],Conversions.booleanValue(state[3]),(JoinPoint)state[4]);
	return null;
}
}
