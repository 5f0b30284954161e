/*
 * Resumes KeychainService's removeUsage body from AspectJ around advice. It passes an int unboxed
 * from state slot 1 and the IContentItem from slot 2, and returns null for the void body.
 */
package com.elverel.domain.keychain;

import com.elverel.domain.content.IContentItem;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class KeychainService$AjcClosure49 extends AroundClosure {
	public KeychainService$AjcClosure49(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
		KeychainService.removeUsage_aroundBody48((KeychainService)args[0], Conversions.intValue(state[1]), (IContentItem)state[2]);
		return null;
	}
}
