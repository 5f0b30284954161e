/*
 * Captures an executePublishWorkbook call's post-processing metric, context and join point. run
 * forwards them, with the action, to executePublishWorkbook_aroundBody50 and returns that result
 * as-is.
 */
package com.elverel.domain.publishing.workbook;

import com.vallalor.publishing.metrics.contracts.IMetric;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure51 extends AroundClosure {

	public PublishWorkbookAction$AjcClosure51(Object[] args) {
		super(args);
	}

	/**
	 * The args parameter is unused; only the state array given to the constructor supplies values.
	 */
	public Object run(Object[] args) {
		Object[] state = getState();
		PublishWorkbookAction ajc$this = (PublishWorkbookAction) state[0];
		IMetric postProcessingHandlerActionMetric = (IMetric) state[1];
		IPublishWorkbookContext ctx = (IPublishWorkbookContext) state[2];
		JoinPoint thisJoinPoint = (JoinPoint) state[3];
		return PublishWorkbookAction.executePublishWorkbook_aroundBody50(ajc$this, postProcessingHandlerActionMetric, ctx, thisJoinPoint);
	}
}
