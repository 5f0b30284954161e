/*
 * Resumes the getKeychainForDatasource body of KeychainService that takes two Strings, called from
 * AspectJ around advice, and returns its result.
 */
package com.elverel.domain.keychain;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class KeychainService$AjcClosure25 extends AroundClosure {
	public KeychainService$AjcClosure25(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Unlike the void closures, this one reads the target from state slot 0 rather than from
		// args, and it passes the JoinPoint in slot 6 through to the body.
		return KeychainService.getKeychainForDatasource_aroundBody24((KeychainService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (Integer)state[3], (String)state[4], (String)state[5], (JoinPoint)state[6]);
	}
}
