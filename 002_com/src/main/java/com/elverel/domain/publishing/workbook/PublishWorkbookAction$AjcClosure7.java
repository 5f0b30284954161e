/*
 * Resumes getPostProcessingContext for around advice. It passes the action, the concrete
 * PublishWorkbookContext and the join point to getPostProcessingContext_aroundBody6 and returns
 * the result.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure7 extends AroundClosure {

	public PublishWorkbookAction$AjcClosure7(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = getState();
		PublishWorkbookAction ajc$this = (PublishWorkbookAction) state[0];
		PublishWorkbookContext ctx = (PublishWorkbookContext) state[1];
		JoinPoint thisJoinPoint = (JoinPoint) state[2];
		return PublishWorkbookAction.getPostProcessingContext_aroundBody6(ajc$this, ctx, thisJoinPoint);
	}
}
