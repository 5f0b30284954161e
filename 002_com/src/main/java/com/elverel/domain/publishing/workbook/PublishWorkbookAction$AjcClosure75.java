/*
 * Replays setPublishedAllSheets on a workbook with the captured flag, through
 * setPublishedAllSheets_aroundBody74, when around advice proceeds.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.workbooks.entity.Workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure75 extends AroundClosure {

	public PublishWorkbookAction$AjcClosure75(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = getState();
		PublishWorkbookAction ajc$this = (PublishWorkbookAction) state[0];
		Workbook workbook = (Workbook) state[1];
		// The flag is a boxed Boolean here, so a null slot is passed on as null rather than
		// unboxed.
		Boolean isPublishedAllSheets = (Boolean) state[2];
		JoinPoint thisJoinPoint = (JoinPoint) state[3];
		PublishWorkbookAction.setPublishedAllSheets_aroundBody74(ajc$this, workbook, isPublishedAllSheets, thisJoinPoint);
		return null;
	}
}
