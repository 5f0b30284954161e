/*
 * Lets AspectJ around advice proceed into getMetrics_aroundBody146 with the action and
 * PublishWorkbookParams captured in the closure state.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure147 extends AroundClosure {
	public PublishWorkbookAction$AjcClosure147(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Same getter as closure 131, but this one calls body 146.
		return PublishWorkbookAction.getMetrics_aroundBody146((PublishWorkbookAction)state[0], (PublishWorkbookParams)state[1], (JoinPoint)state[2]);
	}
}
