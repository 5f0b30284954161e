/*
 * Around closure for getCommonTagNames_aroundBody34. It stores the instance, a tag service, a
 * batch of object ids and the join point, and run passes them on in that order.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.tags.ITagService;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("unchecked")
public class ProcessWorkbookViewsActivity$AjcClosure35 extends AroundClosure{

	public ProcessWorkbookViewsActivity$AjcClosure35(java.lang.Object[] args) {
		super(args);
	}

	public java.lang.Object run(java.lang.Object[] args) {
		Object[] state = super.state;
		ProcessWorkbookViewsActivity that = (ProcessWorkbookViewsActivity)state[0];
		ITagService tagService = (ITagService)state[1];
		// The cast to List<Integer> is unchecked, so the element type is not verified here and the
		// batch is handed to the body as stored.
		List<Integer> objectIdsBatch = (List<Integer>)state[2];
		JoinPoint thisJoinPoint = (JoinPoint)state[3];
		return ProcessWorkbookViewsActivity.getCommonTagNames_aroundBody34(that, tagService, objectIdsBatch, thisJoinPoint);
	}
}
