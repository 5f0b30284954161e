/*
 * Lets AspectJ around advice proceed into getPostProcessingContext_aroundBody0 by replaying the
 * values held in the closure state.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure1 extends AroundClosure {
	/**
	 * The array must hold the action, a PublishWorkbookContext and the JoinPoint in slots zero to
	 * two, or the casts in run fail.
	 */
	public PublishWorkbookAction$AjcClosure1(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		return PublishWorkbookAction.getPostProcessingContext_aroundBody0((PublishWorkbookAction)state[0], (PublishWorkbookContext)state[1], (JoinPoint)state[2]);
	}
}
