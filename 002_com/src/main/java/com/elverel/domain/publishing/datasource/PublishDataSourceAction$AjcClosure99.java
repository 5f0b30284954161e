/*
 * An AspectJ around closure for getProject: run reads the context from slot 1 and the join point
 * from slot 2 of the constructor's array and returns the result of getProject_aroundBody98.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure99 extends AroundClosure
{
	public PublishDataSourceAction$AjcClosure99(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		PublishDataSourceAction target = ((PublishDataSourceAction)state[0]);
		PublishDataSourceContext context = (PublishDataSourceContext)state[1];
		JoinPoint joinPoint = (JoinPoint)state[2];
		return PublishDataSourceAction.getProject_aroundBody98(target, context, joinPoint);
	}
}
