/*
 * An AspectJ around closure for cleanup. The stored state holds the target, a second
 * PublishDataSourceAction, the context and the join point in slots 0 to 3, and run passes all of
 * them to cleanup_aroundBody76.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure77 extends AroundClosure
{
	public PublishDataSourceAction$AjcClosure77(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		PublishDataSourceAction target = ((PublishDataSourceAction)state[0]);
		PublishDataSourceAction action = (PublishDataSourceAction)state[1];
		PublishDataSourceContext context = (PublishDataSourceContext)state[2];
		JoinPoint joinPoint = (JoinPoint)state[3];
		PublishDataSourceAction.cleanup_aroundBody76(target, action, context, joinPoint);
		// The body returns nothing, so null is the closure's value.
		return null;
	}
}
