/*
 * Resumes KeychainService's deleteByUser body from AspectJ around advice. It passes the user from
 * state slot 1 and an int unboxed from slot 2, takes the target from args[0] and returns null.
 */
package com.elverel.domain.keychain;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class KeychainService$AjcClosure7 extends AroundClosure {
	public KeychainService$AjcClosure7(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		KeychainService.deleteByUser_aroundBody6((KeychainService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]));
		return null;
	}
}
