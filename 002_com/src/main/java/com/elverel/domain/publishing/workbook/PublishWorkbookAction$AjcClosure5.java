/*
 * Resumes a validate call for around advice. run pulls the action, the action metric, the concrete
 * PublishWorkbookContext and the join point from state and calls validate_aroundBody4.
 */
package com.elverel.domain.publishing.workbook;

import com.vallalor.publishing.metrics.contracts.IMetric;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure5 extends AroundClosure {

	public PublishWorkbookAction$AjcClosure5(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = getState();
		PublishWorkbookAction ajc$this = (PublishWorkbookAction) state[0];
		IMetric actionMetric = (IMetric) state[1];
		PublishWorkbookContext ctx = (PublishWorkbookContext) state[2];
		JoinPoint thisJoinPoint = (JoinPoint) state[3];
		PublishWorkbookAction.validate_aroundBody4(ajc$this, actionMetric, ctx, thisJoinPoint);
		// Returns null because validate has no result.
		return null;
	}
}
