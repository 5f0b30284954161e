/*
 * Lets AspectJ around advice proceed into getSite_aroundBody108 using the action and
 * IPublishWorkbookContext captured in the closure state.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure109 extends AroundClosure {
	/**
	 * Slot zero is the action, passed as an explicit argument because the body method is static.
	 */
	public PublishWorkbookAction$AjcClosure109(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		return PublishWorkbookAction.getSite_aroundBody108((PublishWorkbookAction)state[0], (IPublishWorkbookContext)state[1], (JoinPoint)state[2]);
	}
}
