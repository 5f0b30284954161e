/*
 * Carries the arguments of one publishWorkbook call so that AspectJ around advice can resume it
 * later. run unpacks the seven-slot state array and hands each value, in order, to
 * PublishWorkbookAction.publishWorkbook_aroundBody36, then returns that result unchanged.
 */
package com.elverel.domain.publishing.workbook;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.content.publishing.WorkbookExternalFileInfo;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure37 extends AroundClosure {

	public PublishWorkbookAction$AjcClosure37(Object[] args) {
		super(args);
	}

	/**
	 * Reads only the state array given to the constructor and never its args parameter. Each slot
	 * must hold the type cast here, or a ClassCastException is thrown.
	 */
	public Object run(Object[] args) {
		Object[] state = getState();
		PublishWorkbookAction ajc$this = (PublishWorkbookAction) state[0];
		PublishWorkbookAction workbookUploadHandler = (PublishWorkbookAction) state[1];
		IMetric parentMetric = (IMetric) state[2];
		IPublishWorkbookContext ctx = (IPublishWorkbookContext) state[3];
		WorkbookExternalFileInfo externalFileInfo = (WorkbookExternalFileInfo) state[4];
		List remainingAttemptsInSeconds = (List) state[5];
		JoinPoint thisJoinPoint = (JoinPoint) state[6];
		return PublishWorkbookAction.publishWorkbook_aroundBody36(ajc$this, workbookUploadHandler, parentMetric, ctx, externalFileInfo, remainingAttemptsInSeconds, thisJoinPoint);
	}
}
