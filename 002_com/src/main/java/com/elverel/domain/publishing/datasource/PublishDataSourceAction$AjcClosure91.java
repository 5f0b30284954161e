/*
 * An AspectJ around closure: run reads the context from slot 1 and the join point from slot 2 of
 * the constructor's array and returns the result of getInput_aroundBody90, ignoring its own args.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure91 extends AroundClosure
{
	public PublishDataSourceAction$AjcClosure91(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		PublishDataSourceAction target = ((PublishDataSourceAction)state[0]);
		PublishDataSourceContext context = (PublishDataSourceContext)state[1];
		JoinPoint joinPoint = (JoinPoint)state[2];
		return PublishDataSourceAction.getInput_aroundBody90(target, context, joinPoint);
	}
}
