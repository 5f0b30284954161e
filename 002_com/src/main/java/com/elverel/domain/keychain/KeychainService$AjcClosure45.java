/*
 * Resumes KeychainService's getDataengineConnections body from AspectJ around advice and returns
 * its result.
 */
package com.elverel.domain.keychain;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class KeychainService$AjcClosure45 extends AroundClosure {
	public KeychainService$AjcClosure45(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Conversions unboxes slot 1 to boolean and slots 2 and 3 to int. The target is in slot 0
		// and the JoinPoint in slot 6.
		return KeychainService.getDataengineConnections_aroundBody44((KeychainService)state[0], Conversions.booleanValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (IKeychainService.ResourceType)state[4], (String)state[5], (JoinPoint)state[6]);
	}
}
