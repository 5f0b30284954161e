/*
 * An AspectJ around closure for close. Slot 1 must hold a CleanupOnFailureHelper and slot 2 the
 * join point; run calls close_aroundBody80 with them.
 */
package com.elverel.domain.publishing.datasource;

import com.elverel.domain.content.util.CleanupOnFailureHelper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure81 extends AroundClosure
{
	public PublishDataSourceAction$AjcClosure81(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		PublishDataSourceAction target = ((PublishDataSourceAction)state[0]);
		CleanupOnFailureHelper cleanupHelper = (CleanupOnFailureHelper)state[1];
		JoinPoint joinPoint = (JoinPoint)state[2];
		PublishDataSourceAction.close_aroundBody80(target, cleanupHelper, joinPoint);
		// The body has no result, so run returns null.
		return null;
	}
}
