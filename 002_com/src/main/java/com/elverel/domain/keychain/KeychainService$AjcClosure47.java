/*
 * Resumes KeychainService's storeUsage body from AspectJ around advice. It passes the keychain
 * entry entity from state slot 1 and the datasource from slot 2, and returns null for the void
 * body.
 */
package com.elverel.domain.keychain;

import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.keychain.entity.KeychainEntryEntity;

import org.aspectj.runtime.internal.AroundClosure;

public class KeychainService$AjcClosure47 extends AroundClosure {
	public KeychainService$AjcClosure47(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		KeychainService.storeUsage_aroundBody46((KeychainService)args[0], (KeychainEntryEntity)state[1], (IDatasource)state[2]);
		return null;
	}
}
