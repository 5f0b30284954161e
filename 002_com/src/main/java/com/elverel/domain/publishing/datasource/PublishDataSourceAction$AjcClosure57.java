package com.elverel.domain.publishing.datasource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * An AspectJ around closure for getMetrics: run reads params from slot 1 and the join point from
 * slot 2 of the constructor's array, ignores its own args, and returns the result of
 * getMetrics_aroundBody56.
 */
public class PublishDataSourceAction$AjcClosure57 extends AroundClosure
{
	public PublishDataSourceAction$AjcClosure57(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		PublishDataSourceAction target = ((PublishDataSourceAction)state[0]);
		PublishDatasourceParams params = (PublishDatasourceParams)state[1];
		JoinPoint joinPoint = (JoinPoint)state[2];
		return PublishDataSourceAction.getMetrics_aroundBody56(target, params, joinPoint);
	}
}
