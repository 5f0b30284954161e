/*
 * Lets AspectJ around advice proceed into publishWorkbookWithExternalFiles_aroundBody12, supplying
 * an IMetric, an IPublishWorkbookContext, a WorkbookExternalFileInfo and a List from the closure
 * state.
 */
package com.elverel.domain.publishing.workbook;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.content.publishing.WorkbookExternalFileInfo;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure13 extends AroundClosure {
	/**
	 * The array holds six slots in this order: action, metric, context, external file info, list,
	 * JoinPoint.
	 */
	public PublishWorkbookAction$AjcClosure13(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		return PublishWorkbookAction.publishWorkbookWithExternalFiles_aroundBody12((PublishWorkbookAction)state[0], (IMetric)state[1], (IPublishWorkbookContext)state[2], (WorkbookExternalFileInfo)state[3], (List)state[4], (JoinPoint)state[5]);
	}
}
