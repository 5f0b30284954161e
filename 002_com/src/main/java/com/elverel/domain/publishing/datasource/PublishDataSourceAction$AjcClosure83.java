/*
 * An AspectJ around closure with the same state layout as the one that calls close_aroundBody80.
 * It calls close_aroundBody82 instead, with the helper from slot 1 and the join point from slot 2.
 */
package com.elverel.domain.publishing.datasource;

import com.elverel.domain.content.util.CleanupOnFailureHelper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure83 extends AroundClosure
{
	public PublishDataSourceAction$AjcClosure83(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		PublishDataSourceAction target = ((PublishDataSourceAction)state[0]);
		CleanupOnFailureHelper cleanupHelper = (CleanupOnFailureHelper)state[1];
		JoinPoint joinPoint = (JoinPoint)state[2];
		PublishDataSourceAction.close_aroundBody82(target, cleanupHelper, joinPoint);
		// The body has no result, so run returns null.
		return null;
	}
}
