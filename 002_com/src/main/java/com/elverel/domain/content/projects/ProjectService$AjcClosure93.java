/*
 * Invokes ProjectService.setAdminInsightsFlag_aroundBody92 for an AspectJ around closure.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectService$AjcClosure93 extends AroundClosure {

public ProjectService$AjcClosure93(Object[] args) { super(args); }

public Object run(Object[] args) {
	Object[] state = (Object[])this.state;
	// The target is read from args[0]. The String in slot 2 is followed by a flag unboxed from
	// slot 3 with Conversions.booleanValue, and null is returned for the void body.
	ProjectService.setAdminInsightsFlag_aroundBody92((ProjectService)args[0],(IAuthenticatedUser)state[1],(String)state[2],Conversions.booleanValue(state[3]),(JoinPoint)state[4]);
	return null;
}
}
