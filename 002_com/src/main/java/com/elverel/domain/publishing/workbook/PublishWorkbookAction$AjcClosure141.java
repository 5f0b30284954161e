/*
 * Lets AspectJ around advice proceed into getAuthenticatedUser_aroundBody140 using the stored
 * action and IPublishWorkbookContext.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure141 extends AroundClosure {
	public PublishWorkbookAction$AjcClosure141(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Returns whatever the body returns, without any cast or boxing.
		return PublishWorkbookAction.getAuthenticatedUser_aroundBody140((PublishWorkbookAction)state[0], (IPublishWorkbookContext)state[1], (JoinPoint)state[2]);
	}
}
