/*
 * Resumes getPublishingKeychain on a publishing context. It hands the captured action, context and
 * join point to getPublishingKeychain_aroundBody76 and returns the keychain that body yields.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure77 extends AroundClosure {

	public PublishWorkbookAction$AjcClosure77(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = getState();
		PublishWorkbookAction ajc$this = (PublishWorkbookAction) state[0];
		IPublishWorkbookContext ctx = (IPublishWorkbookContext) state[1];
		JoinPoint thisJoinPoint = (JoinPoint) state[2];
		return PublishWorkbookAction.getPublishingKeychain_aroundBody76(ajc$this, ctx, thisJoinPoint);
	}
}
