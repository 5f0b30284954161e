/*
 * Resumes KeychainService's getKeychainForQueryGateway body from AspectJ around advice. It passes
 * the target, user, String and JoinPoint from state slots 0 to 3 and returns the body's result.
 */
package com.elverel.domain.keychain;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class KeychainService$AjcClosure31 extends AroundClosure {
	public KeychainService$AjcClosure31(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		return KeychainService.getKeychainForQueryGateway_aroundBody30((KeychainService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (JoinPoint)state[3]);
	}
}
