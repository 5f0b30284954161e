/*
 * Lets AspectJ around advice proceed into getMetrics_aroundBody130 with the action and
 * PublishWorkbookParams captured in the closure state.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure131 extends AroundClosure {
	/**
	 * Slot one must be a PublishWorkbookParams, not a context, or the cast in run fails.
	 */
	public PublishWorkbookAction$AjcClosure131(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		return PublishWorkbookAction.getMetrics_aroundBody130((PublishWorkbookAction)state[0], (PublishWorkbookParams)state[1], (JoinPoint)state[2]);
	}
}
