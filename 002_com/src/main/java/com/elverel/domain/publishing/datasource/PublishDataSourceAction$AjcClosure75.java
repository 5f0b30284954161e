/*
 * An AspectJ around closure for getDatasourceName: run reads params from slot 1 and the join point
 * from slot 2 of the stored state and returns the result of getDatasourceName_aroundBody74
 * unchanged.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure75 extends AroundClosure
{
	public PublishDataSourceAction$AjcClosure75(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		PublishDataSourceAction target = ((PublishDataSourceAction)state[0]);
		PublishDatasourceParams params = (PublishDatasourceParams)state[1];
		JoinPoint joinPoint = (JoinPoint)state[2];
		return PublishDataSourceAction.getDatasourceName_aroundBody74(target, params, joinPoint);
	}
}
