/*
 * Resumes a handleExecute call on a post-processing handler for around advice. The state array
 * carries the action, the handler, a metric, the runnable to execute, the processing context and
 * the join point, and run passes them to handleExecute_aroundBody8.
 */
package com.elverel.domain.publishing.workbook;

import com.vallalor.publishing.metrics.contracts.IMetric;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure9 extends AroundClosure {

	public PublishWorkbookAction$AjcClosure9(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = getState();
		PublishWorkbookAction ajc$this = (PublishWorkbookAction) state[0];
		PublishingPostProcessingHandler ppHandler = (PublishingPostProcessingHandler) state[1];
		IMetric postProcessingHandlerActionMetric = (IMetric) state[2];
		// Slot 3 must hold PublishingPostProcessingHandler's nested IExecutionRunnable type, or
		// this cast throws.
		PublishingPostProcessingHandler.IExecutionRunnable op = (PublishingPostProcessingHandler.IExecutionRunnable) state[3];
		IPublishingPostProcessingContext processingContext = (IPublishingPostProcessingContext) state[4];
		JoinPoint thisJoinPoint = (JoinPoint) state[5];
		return PublishWorkbookAction.handleExecute_aroundBody8(ajc$this, ppHandler, postProcessingHandlerActionMetric, op, processingContext, thisJoinPoint);
	}
}
