/*
 * An AspectJ around closure: run takes the context from slot 1 and the join point from slot 2 of
 * the stored state and returns the result of getLanguageCode_aroundBody94 unchanged.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure95 extends AroundClosure
{
	public PublishDataSourceAction$AjcClosure95(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		PublishDataSourceAction target = ((PublishDataSourceAction)state[0]);
		PublishDataSourceContext context = (PublishDataSourceContext)state[1];
		JoinPoint joinPoint = (JoinPoint)state[2];
		return PublishDataSourceAction.getLanguageCode_aroundBody94(target, context, joinPoint);
	}
}
