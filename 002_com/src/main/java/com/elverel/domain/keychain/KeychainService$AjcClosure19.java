/*
 * Resumes KeychainService's removeKeychainEntryUsageFromWorkbook body from AspectJ around advice.
 * Conversions unboxes the int in state slot 1, and null is returned for the void body.
 */
package com.elverel.domain.keychain;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class KeychainService$AjcClosure19 extends AroundClosure {
	public KeychainService$AjcClosure19(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		KeychainService.removeKeychainEntryUsageFromWorkbook_aroundBody18((KeychainService)args[0], Conversions.intValue(state[1]));
		return null;
	}
}
