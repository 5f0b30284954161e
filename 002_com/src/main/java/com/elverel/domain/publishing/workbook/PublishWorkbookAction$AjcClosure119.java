/*
 * Lets AspectJ around advice proceed into getContainerParams_aroundBody118 with the stored action
 * and IPublishWorkbookContext.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure119 extends AroundClosure {
	public PublishWorkbookAction$AjcClosure119(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// This targets body 118, while closure 121 targets body 120 for the same getter, so the
		// two closures are not interchangeable.
		return PublishWorkbookAction.getContainerParams_aroundBody118((PublishWorkbookAction)state[0], (IPublishWorkbookContext)state[1], (JoinPoint)state[2]);
	}
}
