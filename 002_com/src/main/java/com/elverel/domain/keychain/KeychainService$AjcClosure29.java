/*
 * Resumes KeychainService's getKeychainForFlow body from AspectJ around advice. It reads the
 * target from state slot 0, the user from slot 1, an unboxed int from slot 2 and the JoinPoint
 * from slot 3.
 */
package com.elverel.domain.keychain;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class KeychainService$AjcClosure29 extends AroundClosure {
	public KeychainService$AjcClosure29(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		return KeychainService.getKeychainForFlow_aroundBody28((KeychainService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
	}
}
