/*
 * Lets AspectJ around advice proceed into getThumbnailCreationStrategy_aroundBody102 with the
 * action and IPublishWorkbookContext stored in the closure state.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure103 extends AroundClosure {
	/**
	 * State slot two must hold the JoinPoint, which the body method receives as its last argument.
	 */
	public PublishWorkbookAction$AjcClosure103(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		return PublishWorkbookAction.getThumbnailCreationStrategy_aroundBody102((PublishWorkbookAction)state[0], (IPublishWorkbookContext)state[1], (JoinPoint)state[2]);
	}
}
