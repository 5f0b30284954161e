/*
 * Lets AspectJ around advice proceed into getContainerParams_aroundBody120 with the action and
 * IPublishWorkbookContext from the closure state.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure121 extends AroundClosure {
	public PublishWorkbookAction$AjcClosure121(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Differs from closure 119 only in the body it calls: 120 rather than 118.
		return PublishWorkbookAction.getContainerParams_aroundBody120((PublishWorkbookAction)state[0], (IPublishWorkbookContext)state[1], (JoinPoint)state[2]);
	}
}
