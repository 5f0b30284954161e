/*
 * Resumes validate through an AspectJ around closure. Slot 0 is the target and slot 1 a second
 * PublishDataSourceAction, followed by the metric, the context and the join point in slots 2 to 4.
 */
package com.elverel.domain.publishing.datasource;

import com.vallalor.publishing.metrics.contracts.IMetric;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure9 extends AroundClosure
{
	public PublishDataSourceAction$AjcClosure9(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		PublishDataSourceAction target = ((PublishDataSourceAction)state[0]);
		PublishDataSourceAction action = (PublishDataSourceAction)state[1];
		IMetric metric = (IMetric)state[2];
		PublishDataSourceContext context = (PublishDataSourceContext)state[3];
		JoinPoint joinPoint = (JoinPoint)state[4];
		PublishDataSourceAction.validate_aroundBody8(target, action, metric, context, joinPoint);
		// The body returns nothing, so null is returned as the closure's value.
		return null;
	}
}
