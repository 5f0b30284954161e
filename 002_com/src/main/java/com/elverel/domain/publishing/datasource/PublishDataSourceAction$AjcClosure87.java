/*
 * An AspectJ around closure for executeImpl: run reads the metric from slot 1, the context from
 * slot 2 and the join point from slot 3, and returns the result of executeImpl_aroundBody86
 * unchanged.
 */
package com.elverel.domain.publishing.datasource;

import com.vallalor.publishing.metrics.contracts.IMetric;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure87 extends AroundClosure
{
	public PublishDataSourceAction$AjcClosure87(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		PublishDataSourceAction target = ((PublishDataSourceAction)state[0]);
		IMetric metric = (IMetric)state[1];
		PublishDataSourceContext context = (PublishDataSourceContext)state[2];
		JoinPoint joinPoint = (JoinPoint)state[3];
		return PublishDataSourceAction.executeImpl_aroundBody86(target, metric, context, joinPoint);
	}
}
