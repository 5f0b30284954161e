/*
 * Lets around advice resume a create call. The state array holds the action, a background jobs
 * factory, a parent metric, the publishing context, the workbook and the join point, and run hands
 * them to create_aroundBody42.
 */
package com.elverel.domain.publishing.workbook;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.publishing.workbook.commands.background_jobs.PublishingBackgroundJobsFactory;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure43 extends AroundClosure {

	public PublishWorkbookAction$AjcClosure43(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = getState();
		PublishWorkbookAction ajc$this = (PublishWorkbookAction) state[0];
		PublishingBackgroundJobsFactory publishingBackgroundJobsFactory = (PublishingBackgroundJobsFactory) state[1];
		IMetric parentMetric = (IMetric) state[2];
		IPublishWorkbookContext ctx = (IPublishWorkbookContext) state[3];
		IWorkbook workbook = (IWorkbook) state[4];
		JoinPoint thisJoinPoint = (JoinPoint) state[5];
		// The body returns nothing, so run returns null once it completes. Any exception the body
		// throws passes straight through.
		PublishWorkbookAction.create_aroundBody42(ajc$this, publishingBackgroundJobsFactory, parentMetric, ctx, workbook, thisJoinPoint);
		return null;
	}
}
