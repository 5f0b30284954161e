/*
 * Resumes a getInput call on a publishing context by passing the captured action, context and join
 * point to getInput_aroundBody54, returning its value unchanged.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure55 extends AroundClosure {

	public PublishWorkbookAction$AjcClosure55(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = getState();
		PublishWorkbookAction ajc$this = (PublishWorkbookAction) state[0];
		IPublishWorkbookContext ctx = (IPublishWorkbookContext) state[1];
		JoinPoint thisJoinPoint = (JoinPoint) state[2];
		return PublishWorkbookAction.getInput_aroundBody54(ajc$this, ctx, thisJoinPoint);
	}
}
