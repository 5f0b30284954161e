/*
 * Around closure for getName_aroundBody44. It keeps the instance, view publish parameters and the
 * join point, and run forwards them.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.publishing.PublishViewParams;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("unchecked")
public class ProcessWorkbookViewsActivity$AjcClosure45 extends AroundClosure{

	public ProcessWorkbookViewsActivity$AjcClosure45(java.lang.Object[] args) {
		super(args);
	}

	public java.lang.Object run(java.lang.Object[] args) {
		Object[] state = super.state;
		ProcessWorkbookViewsActivity that = (ProcessWorkbookViewsActivity)state[0];
		// Index 1 must hold PublishViewParams, or run throws ClassCastException before the call.
		PublishViewParams viewParams = (PublishViewParams)state[1];
		JoinPoint thisJoinPoint = (JoinPoint)state[2];
		return ProcessWorkbookViewsActivity.getName_aroundBody44(that, viewParams, thisJoinPoint);
	}
}
