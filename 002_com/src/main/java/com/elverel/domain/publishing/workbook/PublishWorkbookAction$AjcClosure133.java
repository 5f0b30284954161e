/*
 * Lets AspectJ around advice proceed into getLanguageCode_aroundBody132 using the stored action
 * and IPublishWorkbookContext.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure133 extends AroundClosure {
	public PublishWorkbookAction$AjcClosure133(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Same getter as closures 101 and 149, but this one calls body 132.
		return PublishWorkbookAction.getLanguageCode_aroundBody132((PublishWorkbookAction)state[0], (IPublishWorkbookContext)state[1], (JoinPoint)state[2]);
	}
}
