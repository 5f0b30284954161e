package com.elverel.domain.publishing.datasource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * An AspectJ around closure that run resolves by reading the context from slot 1 and the join
 * point from slot 2 of the stored state, then returning the result of
 * getExistingDataSource_aroundBody58 unchanged.
 */
public class PublishDataSourceAction$AjcClosure59 extends AroundClosure
{
	public PublishDataSourceAction$AjcClosure59(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		PublishDataSourceAction target = ((PublishDataSourceAction)state[0]);
		PublishDataSourceContext context = (PublishDataSourceContext)state[1];
		JoinPoint joinPoint = (JoinPoint)state[2];
		return PublishDataSourceAction.getExistingDataSource_aroundBody58(target, context, joinPoint);
	}
}
