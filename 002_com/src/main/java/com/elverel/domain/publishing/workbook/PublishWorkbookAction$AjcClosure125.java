/*
 * Lets AspectJ around advice proceed into getId_aroundBody124, taking an ISite rather than a
 * context from the closure state.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.site.ISite;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishWorkbookAction$AjcClosure125 extends AroundClosure {
	public PublishWorkbookAction$AjcClosure125(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The int id is boxed by Conversions.intObject because run returns Object, so the advice
		// receives an Integer.
		return Conversions.intObject(PublishWorkbookAction.getId_aroundBody124((PublishWorkbookAction)state[0], (ISite)state[1], (JoinPoint)state[2]));
	}
}
