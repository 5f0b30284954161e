/*
 * Lets AspectJ around advice proceed into publishWorkbook_aroundBody14, with the same argument
 * types as closure 13: IMetric, context, WorkbookExternalFileInfo and List from the closure state.
 */
package com.elverel.domain.publishing.workbook;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.content.publishing.WorkbookExternalFileInfo;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure15 extends AroundClosure {
	public PublishWorkbookAction$AjcClosure15(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The List is cast raw, so its element type is not checked here, and the body's result is
		// returned unchanged.
		return PublishWorkbookAction.publishWorkbook_aroundBody14((PublishWorkbookAction)state[0], (IMetric)state[1], (IPublishWorkbookContext)state[2], (WorkbookExternalFileInfo)state[3], (List)state[4], (JoinPoint)state[5]);
	}
}
