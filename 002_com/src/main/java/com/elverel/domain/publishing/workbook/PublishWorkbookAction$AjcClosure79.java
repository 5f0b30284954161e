/*
 * Resumes getKeychain on a publishing keychain. run passes the action, the keychain object and the
 * join point to getKeychain_aroundBody78 and returns what that body returns.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.publishing.keychain.IPublishingKeychain;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure79 extends AroundClosure {

	public PublishWorkbookAction$AjcClosure79(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = getState();
		PublishWorkbookAction ajc$this = (PublishWorkbookAction) state[0];
		IPublishingKeychain publishingKeychain = (IPublishingKeychain) state[1];
		JoinPoint thisJoinPoint = (JoinPoint) state[2];
		return PublishWorkbookAction.getKeychain_aroundBody78(ajc$this, publishingKeychain, thisJoinPoint);
	}
}
