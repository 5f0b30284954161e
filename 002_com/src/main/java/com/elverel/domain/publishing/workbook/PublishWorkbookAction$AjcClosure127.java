/*
 * Lets AspectJ around advice proceed into getNumericalContainerId_aroundBody126 using the
 * IContainerParams captured in the closure state.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.projects.IContainerParams;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishWorkbookAction$AjcClosure127 extends AroundClosure {
	public PublishWorkbookAction$AjcClosure127(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The primitive int result is boxed through Conversions.intObject, so a body result of 42
		// reaches the advice as Integer 42.
		return Conversions.intObject(PublishWorkbookAction.getNumericalContainerId_aroundBody126((PublishWorkbookAction)state[0], (IContainerParams)state[1], (JoinPoint)state[2]));
	}
}
