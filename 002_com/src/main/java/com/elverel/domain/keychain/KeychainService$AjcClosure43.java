/*
 * Resumes KeychainService's decryptKeychainForDatasource body from AspectJ around advice. It
 * passes the IDatasource from state slot 1 along with an Integer, two Strings and the JoinPoint.
 */
package com.elverel.domain.keychain;

import com.elverel.domain.content.datasources.IDatasource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class KeychainService$AjcClosure43 extends AroundClosure {
	public KeychainService$AjcClosure43(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		return KeychainService.decryptKeychainForDatasource_aroundBody42((KeychainService)state[0], (IDatasource)state[1], (Integer)state[2], (String)state[3], (String)state[4], (JoinPoint)state[5]);
	}
}
