/*
 * Resumes KeychainService's getSiteKeychain body from AspectJ around advice for the user in state
 * slot 1. It takes the target from args[0] and returns the body's result.
 */
package com.elverel.domain.keychain;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class KeychainService$AjcClosure5 extends AroundClosure {
	public KeychainService$AjcClosure5(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		return KeychainService.getSiteKeychain_aroundBody4((KeychainService)args[0], (IAuthenticatedUser)state[1]);
	}
}
