/*
 * Lets AspectJ around advice proceed into getContainerParams_aroundBody142 with the action and
 * IPublishWorkbookContext held in the closure state.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure143 extends AroundClosure {
	/**
	 * Needs the action, the context and the JoinPoint in slots zero to two.
	 */
	public PublishWorkbookAction$AjcClosure143(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		return PublishWorkbookAction.getContainerParams_aroundBody142((PublishWorkbookAction)state[0], (IPublishWorkbookContext)state[1], (JoinPoint)state[2]);
	}
}
