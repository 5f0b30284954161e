/*
 * Resumes getLanguageCode on a publishing context. It passes the captured action, context and join
 * point to getLanguageCode_aroundBody86 and returns the result unchanged.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure87 extends AroundClosure {

	public PublishWorkbookAction$AjcClosure87(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = getState();
		PublishWorkbookAction ajc$this = (PublishWorkbookAction) state[0];
		IPublishWorkbookContext ctx = (IPublishWorkbookContext) state[1];
		JoinPoint thisJoinPoint = (JoinPoint) state[2];
		return PublishWorkbookAction.getLanguageCode_aroundBody86(ajc$this, ctx, thisJoinPoint);
	}
}
