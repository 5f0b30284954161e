/*
 * Lets AspectJ around advice proceed into getInput_aroundBody112 with the action and
 * IPublishWorkbookContext from the closure state.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure113 extends AroundClosure {
	/**
	 * State needs the action, the context and the JoinPoint in its first three slots.
	 */
	public PublishWorkbookAction$AjcClosure113(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		return PublishWorkbookAction.getInput_aroundBody112((PublishWorkbookAction)state[0], (IPublishWorkbookContext)state[1], (JoinPoint)state[2]);
	}
}
