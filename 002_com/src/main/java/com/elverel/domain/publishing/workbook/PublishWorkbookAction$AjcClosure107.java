/*
 * Lets AspectJ around advice proceed into computeViewParams_aroundBody106 with the stored action
 * and IPublishWorkbookContext.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure107 extends AroundClosure {
	public PublishWorkbookAction$AjcClosure107(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The body's result is passed back unchanged, with no cast or boxing, as the Object result
		// of proceeding.
		return PublishWorkbookAction.computeViewParams_aroundBody106((PublishWorkbookAction)state[0], (IPublishWorkbookContext)state[1], (JoinPoint)state[2]);
	}
}
