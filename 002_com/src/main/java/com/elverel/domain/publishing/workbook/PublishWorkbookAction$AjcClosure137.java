/*
 * Lets AspectJ around advice proceed into getWorkbookName_aroundBody136 with the action and
 * PublishWorkbookParams from the closure state.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure137 extends AroundClosure {
	public PublishWorkbookAction$AjcClosure137(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Targets body 136, not body 116 as closure 117 does, even though both read the workbook
		// name.
		return PublishWorkbookAction.getWorkbookName_aroundBody136((PublishWorkbookAction)state[0], (PublishWorkbookParams)state[1], (JoinPoint)state[2]);
	}
}
