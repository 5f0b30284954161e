/*
 * Resumes KeychainService's deleteOAuthKeychainEntry body from AspectJ around advice. It passes
 * the user in state slot 1 and the int unboxed from slot 2, and returns null since the body is
 * void.
 */
package com.elverel.domain.keychain;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class KeychainService$AjcClosure9 extends AroundClosure {
	public KeychainService$AjcClosure9(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		KeychainService.deleteOAuthKeychainEntry_aroundBody8((KeychainService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]));
		return null;
	}
}
