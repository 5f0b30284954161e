/*
 * Returns the result of ProjectService.getParentProject_aroundBody96 for an AspectJ around
 * closure, with the target taken from state[0].
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectService$AjcClosure97 extends AroundClosure {

public ProjectService$AjcClosure97(Object[] args) { super(args); }

public Object run(Object[] args) {
	Object[] state = (Object[])this.state;
	// Slot 2 is a ContentType and slot 3 is an int unboxed through Conversions.intValue; the
	// body's value is returned as Object.
	return ProjectService.getParentProject_aroundBody96((ProjectService)state[0],(IAuthenticatedUser)state[1],(ContentType)state[2],Conversions.intValue(state[3]),(JoinPoint)state[4]);
}
}
