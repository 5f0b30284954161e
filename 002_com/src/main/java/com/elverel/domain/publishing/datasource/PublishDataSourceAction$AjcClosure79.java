/*
 * An AspectJ around closure for setOperationSucceeded. run reads a concrete CleanupOnFailureHelper
 * from slot 1 and the join point from slot 2, then calls setOperationSucceeded_aroundBody78.
 */
package com.elverel.domain.publishing.datasource;

import com.elverel.domain.content.util.CleanupOnFailureHelper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure79 extends AroundClosure
{
	public PublishDataSourceAction$AjcClosure79(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		PublishDataSourceAction target = ((PublishDataSourceAction)state[0]);
		CleanupOnFailureHelper cleanupHelper = (CleanupOnFailureHelper)state[1];
		JoinPoint joinPoint = (JoinPoint)state[2];
		PublishDataSourceAction.setOperationSucceeded_aroundBody78(target, cleanupHelper, joinPoint);
		// There is no result to return, so run yields null.
		return null;
	}
}
