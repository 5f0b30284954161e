/*
 * Forwards to ProjectService.setPermissionsAndTemplates_aroundBody56 for an AspectJ around
 * closure.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjectService$AjcClosure57 extends AroundClosure {

public ProjectService$AjcClosure57(Object[] args) { super(args); }

public Object run(Object[] args) {
	Object[] state = (Object[])this.state;
	// The target is read from args[0]. The Map in slot 2 is a raw cast, so its key and value types
	// are not checked here; the void body gives null.
	ProjectService.setPermissionsAndTemplates_aroundBody56((ProjectService)args[0],(IAuthenticatedUser)state[1],(Map)state[2],(JoinPoint)state[3]);
	return null;
}
}
