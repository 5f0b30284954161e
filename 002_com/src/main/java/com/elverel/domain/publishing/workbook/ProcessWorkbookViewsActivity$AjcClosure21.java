/*
 * Around closure for annotate_aroundBody20. Its state holds the instance, a metric, a string key,
 * a value and the join point, which run passes on in that order.
 */
package com.elverel.domain.publishing.workbook;

import com.vallalor.publishing.metrics.contracts.IMetric;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProcessWorkbookViewsActivity$AjcClosure21 extends AroundClosure {

	public ProcessWorkbookViewsActivity$AjcClosure21(java.lang.Object[] args) {
		super(args);
	}

	public java.lang.Object run(java.lang.Object[] args) {
		Object[] state = super.state;
		ProcessWorkbookViewsActivity that = (ProcessWorkbookViewsActivity)state[0];
		IMetric metric = (IMetric)state[1];
		String key = (String)state[2];
		// value is taken as a plain Object with no cast, so any type, including null, passes
		// through to the call.
		Object value = state[3];
		JoinPoint thisJoinPoint = (JoinPoint)state[4];
		return ProcessWorkbookViewsActivity.annotate_aroundBody20(that, metric, key, value, thisJoinPoint);
	}
}
