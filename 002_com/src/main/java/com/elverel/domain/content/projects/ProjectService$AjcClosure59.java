/*
 * Forwards to ProjectService.setPermissionsAndTemplates_aroundBody58 for an AspectJ around
 * closure, reading every argument from state.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjectService$AjcClosure59 extends AroundClosure {

public ProjectService$AjcClosure59(Object[] args) { super(args); }

public Object run(Object[] args) {
	Object[] state = (Object[])this.state;
	// Here state[0] supplies the ProjectService; the Map is cast without generics, and null is
	// returned because the body returns nothing.
	ProjectService.setPermissionsAndTemplates_aroundBody58((ProjectService)state[0],(IAuthenticatedUser)state[1],(Map)state[2],(JoinPoint)state[3]);
	return null;
}
}
