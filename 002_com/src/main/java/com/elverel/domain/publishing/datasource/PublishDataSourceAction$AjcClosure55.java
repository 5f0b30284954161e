/*
 * Lets an AspectJ around advice resume setExistingDataSource. run reads the target, context,
 * Optional and join point from state slots 0 to 3 and returns whatever
 * setExistingDataSource_aroundBody54 returns.
 */
package com.elverel.domain.publishing.datasource;

import java.util.Optional;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure55 extends AroundClosure
{
	public PublishDataSourceAction$AjcClosure55(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		PublishDataSourceAction target = ((PublishDataSourceAction)state[0]);
		PublishDataSourceContext context = (PublishDataSourceContext)state[1];
		// The raw Optional cast checks only the container type, not the value it holds.
		Optional existingDataSource = (Optional)state[2];
		JoinPoint joinPoint = (JoinPoint)state[3];
		return PublishDataSourceAction.setExistingDataSource_aroundBody54(target, context, existingDataSource, joinPoint);
	}
}
