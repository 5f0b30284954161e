/*
 * An AspectJ around closure: run reads the context from slot 1 and the join point from slot 2 of
 * the constructor's array and returns what getInput_aroundBody72 returns, without using its own
 * args.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure73 extends AroundClosure
{
	public PublishDataSourceAction$AjcClosure73(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		PublishDataSourceAction target = ((PublishDataSourceAction)state[0]);
		PublishDataSourceContext context = (PublishDataSourceContext)state[1];
		JoinPoint joinPoint = (JoinPoint)state[2];
		return PublishDataSourceAction.getInput_aroundBody72(target, context, joinPoint);
	}
}
