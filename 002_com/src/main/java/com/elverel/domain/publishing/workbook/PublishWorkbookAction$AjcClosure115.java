/*
 * Lets AspectJ around advice proceed into getAuthenticatedUser_aroundBody114 using the stored
 * action and IPublishWorkbookContext.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure115 extends AroundClosure {
	public PublishWorkbookAction$AjcClosure115(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// run ignores its args parameter, so arguments supplied at proceed time do not reach the
		// body.
		Object[] state = this.state;
		return PublishWorkbookAction.getAuthenticatedUser_aroundBody114((PublishWorkbookAction)state[0], (IPublishWorkbookContext)state[1], (JoinPoint)state[2]);
	}
}
