/*
 * Holds the action, a workbook and the join point for a getId call, and on run passes them to
 * getId_aroundBody38.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.workbooks.IWorkbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishWorkbookAction$AjcClosure39 extends AroundClosure {

	public PublishWorkbookAction$AjcClosure39(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = getState();
		PublishWorkbookAction ajc$this = (PublishWorkbookAction) state[0];
		IWorkbook workbook = (IWorkbook) state[1];
		JoinPoint thisJoinPoint = (JoinPoint) state[2];
		// The body returns a primitive int, so Conversions.intObject boxes it to fit run's Object
		// return type.
		return Conversions.intObject(PublishWorkbookAction.getId_aroundBody38(ajc$this, workbook, thisJoinPoint));
	}
}
