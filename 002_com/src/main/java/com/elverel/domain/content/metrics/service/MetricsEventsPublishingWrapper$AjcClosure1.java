/*
 * Carries the arguments of a scheduleMetricForIndexing call so that TransactionLoggerAspect can
 * run the call when it proceeds. run unpacks the state array by position and calls the wrapped
 * body, returning null because the call is void.
 */
package com.elverel.domain.content.metrics.service;

import com.elverel.domain.search.IPendingSearchUpdate;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricsEventsPublishingWrapper$AjcClosure1 extends AroundClosure {
	public MetricsEventsPublishingWrapper$AjcClosure1(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = (Object[]) this.state;
		MetricsEventsPublishingWrapper.scheduleMetricForIndexing_aroundBody0((MetricsEventsPublishingWrapper) state[0], 
				(MetricsEventPublisher) state[1], 
				(IPendingSearchUpdate.IndexOperation) state[2], 
				Conversions.intValue(state[3]), 
				(JoinPoint) state[4]);
		return null;
	}
}
