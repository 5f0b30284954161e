/*
 * Returns the result of ProjectService.createTopLevelProjectForUser_aroundBody8 through an AspectJ
 * around closure.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectService$AjcClosure9 extends AroundClosure {

public ProjectService$AjcClosure9(Object[] args) { super(args); }

public Object run(Object[] args) {
	Object[] state = (Object[])this.state;
	// The target is read from args[0]. The user is in slot 1, one int is unboxed from slot 2, and
	// the JoinPoint is in slot 3.
	return ProjectService.createTopLevelProjectForUser_aroundBody8((ProjectService)args[0],(IAuthenticatedUser)state[1],Conversions.intValue(state[2]),(JoinPoint)state[3]);
}
}
