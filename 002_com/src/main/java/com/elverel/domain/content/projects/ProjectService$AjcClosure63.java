/*
 * Invokes ProjectService.setPermissionTemplates_aroundBody62 for an AspectJ around closure, taking
 * every argument, the target included, from state.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.authorization.IPermissionTemplate;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProjectService$AjcClosure63 extends AroundClosure {

public ProjectService$AjcClosure63(Object[] args) { super(args); }

public Object run(Object[] args) {
	Object[] state = (Object[])this.state;
	// Seven state slots are read in order, 0 through 6; if the captured array were ordered
	// differently, these casts would throw ClassCastException.
	ProjectService.setPermissionTemplates_aroundBody62((ProjectService)state[0],(IAuthenticatedUser)state[1],(IPermissionTemplate.TemplateType)state[2],Conversions.intValue(state[3]),(Set)state[4],(Set)state[5],(JoinPoint)state[6]);
	return null;
}
}
