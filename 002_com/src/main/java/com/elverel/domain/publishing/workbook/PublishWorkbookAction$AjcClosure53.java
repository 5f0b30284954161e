/*
 * Lets around advice resume getOrComputeViewParams. run reads the action, the context and the join
 * point from state and returns whatever getOrComputeViewParams_aroundBody52 produces.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure53 extends AroundClosure {

	public PublishWorkbookAction$AjcClosure53(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = getState();
		PublishWorkbookAction ajc$this = (PublishWorkbookAction) state[0];
		IPublishWorkbookContext ctx = (IPublishWorkbookContext) state[1];
		JoinPoint thisJoinPoint = (JoinPoint) state[2];
		return PublishWorkbookAction.getOrComputeViewParams_aroundBody52(ajc$this, ctx, thisJoinPoint);
	}
}
