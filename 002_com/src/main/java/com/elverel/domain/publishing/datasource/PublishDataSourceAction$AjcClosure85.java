/*
 * Resumes sendEvent through an AspectJ around closure. run unpacks a
 * DataSourceSuccessfullyPublishedEventEmitter, the metric, the context and the IDatasource from
 * state slots 1 to 4, with the join point in slot 5. It then calls sendEvent_aroundBody84.
 */
package com.elverel.domain.publishing.datasource;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.publishing.datasource.activities.DataSourceSuccessfullyPublishedEventEmitter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure85 extends AroundClosure
{
	public PublishDataSourceAction$AjcClosure85(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The slot order must match the order in which the array was filled, since each cast
		// trusts the position alone. A non-null element of the wrong type throws
		// ClassCastException.
		PublishDataSourceAction target = ((PublishDataSourceAction)state[0]);
		DataSourceSuccessfullyPublishedEventEmitter eventEmitter = (DataSourceSuccessfullyPublishedEventEmitter)state[1];
		IMetric metric = (IMetric)state[2];
		PublishDataSourceContext context = (PublishDataSourceContext)state[3];
		IDatasource datasource = (IDatasource)state[4];
		JoinPoint joinPoint = (JoinPoint)state[5];
		PublishDataSourceAction.sendEvent_aroundBody84(target, eventEmitter, metric, context, datasource, joinPoint);
		return null;
	}
}
