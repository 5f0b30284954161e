/*
 * Calls ProjectService.setProjectControlledPermissionsEnabled_aroundBody70 for an AspectJ around
 * closure that carries two ProjectService references in state.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectService$AjcClosure71 extends AroundClosure {

public ProjectService$AjcClosure71(Object[] args) { super(args); }

public Object run(Object[] args) {
	Object[] state = (Object[])this.state;
	// The extra ProjectService in slot 1 shifts every later slot by one compared with the closures
	// for bodies 64 and 66: the user is in slot 2, the List in 3, and the flags in 4 and 5.
	ProjectService.setProjectControlledPermissionsEnabled_aroundBody70((ProjectService)state[0],(ProjectService)state[1],(IAuthenticatedUser)state[2],(List)state[3],Conversions.booleanValue(state[4]),Conversions.booleanValue(state[5]),(JoinPoint)state[6]);
	return null;
}
}
