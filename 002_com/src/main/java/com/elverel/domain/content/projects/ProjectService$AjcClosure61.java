/*
 * Invokes ProjectService.setPermissionTemplates_aroundBody60 for an AspectJ around closure,
 * rebuilding a call of six arguments plus the join point from captured state.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.authorization.IPermissionTemplate;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectService$AjcClosure61 extends AroundClosure {

public ProjectService$AjcClosure61(Object[] args) { super(args); }

public Object run(Object[] args) {
	Object[] state = (Object[])this.state;
	// The target is read from args[0]. Slot 2 is a TemplateType, slot 3 is unboxed through
	// Conversions.intValue, slots 4 and 5 are raw Sets, and slot 6 is the JoinPoint; null is
	// returned for the void body.
	ProjectService.setPermissionTemplates_aroundBody60((ProjectService)args[0],(IAuthenticatedUser)state[1],(IPermissionTemplate.TemplateType)state[2],Conversions.intValue(state[3]),(Set)state[4],(Set)state[5],(JoinPoint)state[6]);
	return null;
}
}
