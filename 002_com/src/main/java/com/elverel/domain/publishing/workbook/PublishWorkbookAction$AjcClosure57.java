/*
 * Resumes a getSite call on a publishing context, separate from the one AjcClosure45 covers. It
 * hands the action, context and join point to getSite_aroundBody56 and returns the result.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure57 extends AroundClosure {

	public PublishWorkbookAction$AjcClosure57(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = getState();
		PublishWorkbookAction ajc$this = (PublishWorkbookAction) state[0];
		IPublishWorkbookContext ctx = (IPublishWorkbookContext) state[1];
		JoinPoint thisJoinPoint = (JoinPoint) state[2];
		return PublishWorkbookAction.getSite_aroundBody56(ajc$this, ctx, thisJoinPoint);
	}
}
