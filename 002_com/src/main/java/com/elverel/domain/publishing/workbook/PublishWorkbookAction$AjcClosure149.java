/*
 * Lets AspectJ around advice proceed into getLanguageCode_aroundBody148 with the stored action and
 * IPublishWorkbookContext.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure149 extends AroundClosure {
	/**
	 * Slots zero to two must hold the action, the context and the JoinPoint.
	 */
	public PublishWorkbookAction$AjcClosure149(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		return PublishWorkbookAction.getLanguageCode_aroundBody148((PublishWorkbookAction)state[0], (IPublishWorkbookContext)state[1], (JoinPoint)state[2]);
	}
}
