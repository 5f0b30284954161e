/*
 * An AspectJ around closure for deferConstraints. run reads an IPersistenceContextDao from slot 1
 * and the join point from slot 2, then calls deferConstraints_aroundBody96 with them.
 */
package com.elverel.domain.publishing.datasource;

import com.elverel.core.basedao.IPersistenceContextDao;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure97 extends AroundClosure
{
	public PublishDataSourceAction$AjcClosure97(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		PublishDataSourceAction target = ((PublishDataSourceAction)state[0]);
		IPersistenceContextDao persistenceContextDao = (IPersistenceContextDao)state[1];
		JoinPoint joinPoint = (JoinPoint)state[2];
		PublishDataSourceAction.deferConstraints_aroundBody96(target, persistenceContextDao, joinPoint);
		// The body has no result, so run returns null.
		return null;
	}
}
