/*
 * Lets AspectJ around advice proceed into getWorkbookName_aroundBody116, reading a
 * PublishWorkbookParams rather than a context from the closure state.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure117 extends AroundClosure {
	/**
	 * Slot one must be a PublishWorkbookParams, and a context object there would fail the cast in
	 * run.
	 */
	public PublishWorkbookAction$AjcClosure117(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		return PublishWorkbookAction.getWorkbookName_aroundBody116((PublishWorkbookAction)state[0], (PublishWorkbookParams)state[1], (JoinPoint)state[2]);
	}
}
