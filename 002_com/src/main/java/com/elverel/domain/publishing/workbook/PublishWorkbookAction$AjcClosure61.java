/*
 * Holds a workbook, a site id and the join point for a setSiteId call, and replays them through
 * setSiteId_aroundBody60 when the advice proceeds.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.workbooks.entity.Workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure61 extends AroundClosure {

	public PublishWorkbookAction$AjcClosure61(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = getState();
		PublishWorkbookAction ajc$this = (PublishWorkbookAction) state[0];
		Workbook workbook = (Workbook) state[1];
		// The site id is kept as a boxed Integer rather than unboxed, so a null slot reaches the
		// body as null.
		Integer siteId = (Integer) state[2];
		JoinPoint thisJoinPoint = (JoinPoint) state[3];
		PublishWorkbookAction.setSiteId_aroundBody60(ajc$this, workbook, siteId, thisJoinPoint);
		return null;
	}
}
