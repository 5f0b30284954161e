/*
 * Around closure for getPublishedName_aroundBody36. Its state carries the instance, the view
 * publish parameters and the join point.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.publishing.PublishViewParams;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("unchecked")
public class ProcessWorkbookViewsActivity$AjcClosure37 extends AroundClosure{

	public ProcessWorkbookViewsActivity$AjcClosure37(java.lang.Object[] args) {
		super(args);
	}

	public java.lang.Object run(java.lang.Object[] args) {
		Object[] state = super.state;
		ProcessWorkbookViewsActivity that = (ProcessWorkbookViewsActivity)state[0];
		// Index 1 must hold a PublishViewParams. Index 2 holds the join point that is forwarded
		// unchanged.
		PublishViewParams viewParams = (PublishViewParams)state[1];
		JoinPoint thisJoinPoint = (JoinPoint)state[2];
		return ProcessWorkbookViewsActivity.getPublishedName_aroundBody36(that, viewParams, thisJoinPoint);
	}
}
