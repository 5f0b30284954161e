/*
 * Resumes processEmbeddedExtract through an AspectJ around closure. The state carries the target,
 * a second PublishDataSourceAction, the metric, the context, an ICleanupOnFailureHelper and the
 * join point in slots 0 to 5. run passes all six on to processEmbeddedExtract_aroundBody70.
 */
package com.elverel.domain.publishing.datasource;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.content.util.ICleanupOnFailureHelper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure71 extends AroundClosure
{
	public PublishDataSourceAction$AjcClosure71(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		PublishDataSourceAction target = ((PublishDataSourceAction)state[0]);
		PublishDataSourceAction action = (PublishDataSourceAction)state[1];
		IMetric metric = (IMetric)state[2];
		PublishDataSourceContext context = (PublishDataSourceContext)state[3];
		ICleanupOnFailureHelper cleanupHelper = (ICleanupOnFailureHelper)state[4];
		JoinPoint joinPoint = (JoinPoint)state[5];
		PublishDataSourceAction.processEmbeddedExtract_aroundBody70(target, action, metric, context, cleanupHelper, joinPoint);
		// The body has no result, so run returns null.
		return null;
	}
}
