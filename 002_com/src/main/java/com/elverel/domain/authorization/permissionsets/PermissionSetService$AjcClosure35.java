/*
 * Captures an updatePermissionSetsForAuthorizables call so that around advice can resume it. run
 * returns null because the body yields nothing.
 */
package com.elverel.domain.authorization.permissionsets;

import com.google.common.collect.SetMultimap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PermissionSetService$AjcClosure35 extends
		AroundClosure {

	public PermissionSetService$AjcClosure35(
			Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		// The multimap in state slot 2 is passed on as a raw SetMultimap, so its key and value
		// types are not checked here. Slot 1 holds the int and slot 3 the join point.
		PermissionSetService.updatePermissionSetsForAuthorizables_aroundBody34((PermissionSetService) state[0],
                                                                             Conversions.intValue(state[1]),
                                                                             (SetMultimap) state[2],
                                                                             (JoinPoint) state[3]);
		return null;
	}
}
