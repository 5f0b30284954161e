/*
 * Resumes the Integer-taking deleteAllUserKeychainEntriesForSite body from AspectJ around advice.
 * The Integer in state slot 1 is passed boxed, the target comes from args[0], and null is
 * returned.
 */
package com.elverel.domain.keychain;

import org.aspectj.runtime.internal.AroundClosure;

public class KeychainService$AjcClosure3 extends AroundClosure {
	public KeychainService$AjcClosure3(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		KeychainService.deleteAllUserKeychainEntriesForSite_aroundBody2((KeychainService)args[0], (Integer)state[1]);
		return null;
	}
}
