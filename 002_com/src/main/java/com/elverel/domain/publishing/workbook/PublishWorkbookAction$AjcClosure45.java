/*
 * Wraps a getSite call made with a publishing context. run takes the action, the context and the
 * join point from the state array and returns what getSite_aroundBody44 returns.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure45 extends AroundClosure {

	public PublishWorkbookAction$AjcClosure45(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = getState();
		PublishWorkbookAction ajc$this = (PublishWorkbookAction) state[0];
		IPublishWorkbookContext ctx = (IPublishWorkbookContext) state[1];
		JoinPoint thisJoinPoint = (JoinPoint) state[2];
		return PublishWorkbookAction.getSite_aroundBody44(ajc$this, ctx, thisJoinPoint);
	}
}
