/*
 * A second AspectJ around closure for processEmbeddedExtract. It has no extra
 * PublishDataSourceAction slot, so the metric, the context, the ICleanupOnFailureHelper and the
 * join point sit in slots 1 to 4. run calls processEmbeddedExtract_aroundBody88 with them.
 */
package com.elverel.domain.publishing.datasource;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.content.util.ICleanupOnFailureHelper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure89 extends AroundClosure
{
	public PublishDataSourceAction$AjcClosure89(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		PublishDataSourceAction target = ((PublishDataSourceAction)state[0]);
		IMetric metric = (IMetric)state[1];
		PublishDataSourceContext context = (PublishDataSourceContext)state[2];
		ICleanupOnFailureHelper cleanupHelper = (ICleanupOnFailureHelper)state[3];
		JoinPoint joinPoint = (JoinPoint)state[4];
		PublishDataSourceAction.processEmbeddedExtract_aroundBody88(target, metric, context, cleanupHelper, joinPoint);
		// The body has no result, so run returns null.
		return null;
	}
}
