/*
 * Lets AspectJ around advice proceed into isContainerProject_aroundBody122, passing the
 * IContainerParams captured in the closure state.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.projects.IContainerParams;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishWorkbookAction$AjcClosure123 extends AroundClosure {
	public PublishWorkbookAction$AjcClosure123(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The body yields a primitive boolean, and Conversions.booleanObject boxes it because run
		// must return an Object, so the advice sees a Boolean.
		return Conversions.booleanObject(PublishWorkbookAction.isContainerProject_aroundBody122((PublishWorkbookAction)state[0], (IContainerParams)state[1], (JoinPoint)state[2]));
	}
}
