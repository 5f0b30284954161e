/*
 * Resumes publishDatasource through an AspectJ around closure. run reads params, the authenticated
 * user, the metric and the join point from state slots 1 to 4 and ignores the args passed to it.
 */
package com.elverel.domain.publishing.datasource;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishDataSourceAction$AjcClosure7 extends AroundClosure
{
	public PublishDataSourceAction$AjcClosure7(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		PublishDataSourceAction target = ((PublishDataSourceAction)state[0]);
		PublishDatasourceParams params = (PublishDatasourceParams)state[1];
		IAuthenticatedUser user = (IAuthenticatedUser)state[2];
		IMetric metric = (IMetric)state[3];
		JoinPoint joinPoint = (JoinPoint)state[4];
		// The body returns a primitive int, and Conversions.intObject boxes it into an Integer to
		// fit run's Object return type.
		return Conversions.intObject(PublishDataSourceAction.publishDatasource_aroundBody6(target, params, user, metric, joinPoint));
	}
}
