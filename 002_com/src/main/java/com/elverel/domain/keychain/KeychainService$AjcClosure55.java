/*
 * Resumes KeychainService's addUserKeychainEntry body from AspectJ around advice. It passes the
 * IUser, two raw Maps and a String from state slots 1 to 4 and returns the body's result.
 */
package com.elverel.domain.keychain;

import com.elverel.domain.user.IUser;

import java.util.Map;

import org.aspectj.runtime.internal.AroundClosure;

public class KeychainService$AjcClosure55 extends AroundClosure {
	public KeychainService$AjcClosure55(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		return KeychainService.addUserKeychainEntry_aroundBody54((KeychainService)args[0], (IUser)state[1], (Map)state[2], (Map)state[3], (String)state[4]);
	}
}
