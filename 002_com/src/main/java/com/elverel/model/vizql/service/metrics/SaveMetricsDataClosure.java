package com.elverel.model.vizql.service.metrics;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.vizql.session.VizqlParams;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure passed to WithSessionAspect by saveMetricsData. run unpacks the service, params,
 * wgSessionId, user and join point stored at construction and forwards them to
 * saveMetricsDataBody. The body's result becomes the aspect's return value.
 */
public class SaveMetricsDataClosure extends AroundClosure {

	public SaveMetricsDataClosure(Object[] args)
	{
		super(args);
	}

	@Override
	public Object run(Object[] args)
	{
		// The args passed to run are ignored; every input comes from this array, so its positions
		// must match the array built in saveMetricsData.
		Object state[] = (Object[]) this.state;

		MetricsService m_this = (MetricsService) state[0];
		VizqlParams vizqlParams = (VizqlParams) state[1];
		String wgSessionId = (String) state[2];
		IAuthenticatedUser authUser = (IAuthenticatedUser) state[3];
		JoinPoint jp = (JoinPoint) state[4];

		return MetricsService.saveMetricsDataBody(m_this, vizqlParams, wgSessionId, authUser, jp);
	}
}
