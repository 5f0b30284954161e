/*
 * Lets AspectJ around advice proceed into execute_aroundBody10, passing an IMetric and a
 * PublishWorkbookContext along with the action and join point from the closure state.
 */
package com.elverel.domain.publishing.workbook;

import com.vallalor.publishing.metrics.contracts.IMetric;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure11 extends AroundClosure {
	/**
	 * Slot order is action, IMetric, context, JoinPoint, so the metric comes before the context.
	 */
	public PublishWorkbookAction$AjcClosure11(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		return PublishWorkbookAction.execute_aroundBody10((PublishWorkbookAction)state[0], (IMetric)state[1], (PublishWorkbookContext)state[2], (JoinPoint)state[3]);
	}
}
