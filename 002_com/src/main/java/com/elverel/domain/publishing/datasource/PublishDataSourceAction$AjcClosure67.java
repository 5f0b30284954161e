/*
 * An AspectJ around closure for validateImpl: run reads the metric, context and join point from
 * slots 1 to 3 of the stored state and calls validateImpl_aroundBody66.
 */
package com.elverel.domain.publishing.datasource;

import com.vallalor.publishing.metrics.contracts.IMetric;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure67 extends AroundClosure
{
	public PublishDataSourceAction$AjcClosure67(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		PublishDataSourceAction target = ((PublishDataSourceAction)state[0]);
		IMetric metric = (IMetric)state[1];
		PublishDataSourceContext context = (PublishDataSourceContext)state[2];
		JoinPoint joinPoint = (JoinPoint)state[3];
		PublishDataSourceAction.validateImpl_aroundBody66(target, metric, context, joinPoint);
		// There is no result to pass on, so run returns null.
		return null;
	}
}
