/*
 * Holds a sendEvent call's event emitter, parent metric, context, workbook and join point. run
 * feeds them to sendEvent_aroundBody48 so the advice can proceed with the captured arguments.
 */
package com.elverel.domain.publishing.workbook;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.content.workbooks.IWorkbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure49 extends AroundClosure {

	public PublishWorkbookAction$AjcClosure49(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = getState();
		PublishWorkbookAction ajc$this = (PublishWorkbookAction) state[0];
		WorkbookSuccessfullyPublishedEventEmitter publishEventEmitter = (WorkbookSuccessfullyPublishedEventEmitter) state[1];
		IMetric parentMetric = (IMetric) state[2];
		IPublishWorkbookContext ctx = (IPublishWorkbookContext) state[3];
		IWorkbook workbook = (IWorkbook) state[4];
		JoinPoint thisJoinPoint = (JoinPoint) state[5];
		// The body returns nothing, so run yields null. The state slots must stay in the order
		// they are read above.
		PublishWorkbookAction.sendEvent_aroundBody48(ajc$this, publishEventEmitter, parentMetric, ctx, workbook, thisJoinPoint);
		return null;
	}
}
