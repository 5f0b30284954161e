/*
 * An AspectJ around closure for getAuthenticatedUser: run reads the context from slot 1 and the
 * join point from slot 2 of the stored state and returns what getAuthenticatedUser_aroundBody92
 * returns.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure93 extends AroundClosure
{
	public PublishDataSourceAction$AjcClosure93(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		PublishDataSourceAction target = ((PublishDataSourceAction)state[0]);
		PublishDataSourceContext context = (PublishDataSourceContext)state[1];
		JoinPoint joinPoint = (JoinPoint)state[2];
		return PublishDataSourceAction.getAuthenticatedUser_aroundBody92(target, context, joinPoint);
	}
}
