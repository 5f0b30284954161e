/*
 * Invokes ProjectService.setProjectOwner_aroundBody82 for an AspectJ around closure, with the
 * target in state[0].
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectService$AjcClosure83 extends AroundClosure {

public ProjectService$AjcClosure83(Object[] args) { super(args); }

public Object run(Object[] args) {
	Object[] state = (Object[])this.state;
	// The two int parameters share a type, so only the order of slots 2 and 3 keeps them apart;
	// null is returned for the void body.
	ProjectService.setProjectOwner_aroundBody82((ProjectService)state[0],(IAuthenticatedUser)state[1],Conversions.intValue(state[2]),Conversions.intValue(state[3]),(JoinPoint)state[4]);
	return null;
}
}
