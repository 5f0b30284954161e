/*
 * Closure passed to WithSessionAspect by downloadMetricsView; run unpacks the service, params and
 * join point stored at construction and calls downloadMetricsViewBody.
 */
package com.elverel.model.vizql.service.metrics;

import com.elverel.model.vizql.session.VizqlParams;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DownloadMetricsViewClosure extends AroundClosure {

	public DownloadMetricsViewClosure(Object[] args)
	{
		super(args);
	}

	@Override
	public Object run(Object[] args)
	{
		// The args passed to run are ignored; these indices must match the array order built in
		// downloadMetricsView.
		Object state[] = (Object[]) this.state;

		MetricsService m_this = (MetricsService) state[0];
		VizqlParams vizqlParams = (VizqlParams) state[1];
		JoinPoint jp = (JoinPoint) state[2];

		return MetricsService.downloadMetricsViewBody(m_this, vizqlParams, jp);
	}
}
