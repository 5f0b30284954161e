/*
 * Replays getMetricsForSiteIdAndConnectedViewName_aroundBody28 from the stored target, site id,
 * String and JoinPoint.
 */
package com.elverel.domain.content.metrics.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricDaoJpa$AjcClosure29 extends
	AroundClosure {

	public MetricDaoJpa$AjcClosure29(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		// run never reads its argument array, so the captured values alone decide the call.
		Object[] state = this.state, args2 = args;
		return MetricDaoJpa.getMetricsForSiteIdAndConnectedViewName_aroundBody28(
			(com.elverel.domain.content.metrics.jpa.MetricDaoJpa) state[0],
			Conversions.intValue(state[1]),
			(java.lang.String) state[2],
			(JoinPoint) state[3]
		);
	}

}
