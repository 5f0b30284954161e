/*
 * Resumes the getKeychainForDatasource body that takes a single String, called from AspectJ around
 * advice, and returns that body's result.
 */
package com.elverel.domain.keychain;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class KeychainService$AjcClosure27 extends AroundClosure {
	public KeychainService$AjcClosure27(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// The target sits in state slot 0. Slot 3 is passed on as a boxed Integer, while slot 2 is
		// unboxed to int.
		return KeychainService.getKeychainForDatasource_aroundBody26((KeychainService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (Integer)state[3], (String)state[4], (JoinPoint)state[5]);
	}
}
