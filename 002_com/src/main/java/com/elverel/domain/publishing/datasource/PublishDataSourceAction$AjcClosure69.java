/*
 * Resumes hasEmbeddedExtract through an AspectJ around closure. The stored state holds the target,
 * a second action, the metric, the context and the join point in slots 0 to 4.
 */
package com.elverel.domain.publishing.datasource;

import com.vallalor.publishing.metrics.contracts.IMetric;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishDataSourceAction$AjcClosure69 extends AroundClosure
{
	public PublishDataSourceAction$AjcClosure69(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		PublishDataSourceAction target = ((PublishDataSourceAction)state[0]);
		PublishDataSourceAction action = (PublishDataSourceAction)state[1];
		IMetric metric = (IMetric)state[2];
		PublishDataSourceContext context = (PublishDataSourceContext)state[3];
		JoinPoint joinPoint = (JoinPoint)state[4];
		// The body returns a primitive boolean, and Conversions.booleanObject boxes it into a
		// Boolean so run can return it as an Object.
		return Conversions.booleanObject(PublishDataSourceAction.hasEmbeddedExtract_aroundBody68(target, action, metric, context, joinPoint));
	}
}
