package com.elverel.domain.publishing.datasource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * An AspectJ around closure: run takes the context from state slot 1 and the join point from slot
 * 2, ignoring its own args, and hands back whatever getLanguageCode_aroundBody60 returns.
 */
public class PublishDataSourceAction$AjcClosure61 extends AroundClosure
{
	public PublishDataSourceAction$AjcClosure61(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		PublishDataSourceAction target = ((PublishDataSourceAction)state[0]);
		PublishDataSourceContext context = (PublishDataSourceContext)state[1];
		JoinPoint joinPoint = (JoinPoint)state[2];
		return PublishDataSourceAction.getLanguageCode_aroundBody60(target, context, joinPoint);
	}
}
