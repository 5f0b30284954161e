/*
 * Resumes the eight-slot getKeychainForVqlSessionService body from AspectJ around advice. No user
 * is passed, only the resource type, boxed Integers and Strings, with the JoinPoint last.
 */
package com.elverel.domain.keychain;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class KeychainService$AjcClosure35 extends AroundClosure {
	public KeychainService$AjcClosure35(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		return KeychainService.getKeychainForVqlSessionService_aroundBody34((KeychainService)state[0], (IKeychainService.ResourceType)state[1], (Integer)state[2], (String)state[3], (Integer)state[4], (Integer)state[5], (String)state[6], (JoinPoint)state[7]);
	}
}
