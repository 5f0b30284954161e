/*
 * Resumes isPublishedAllSheets on the publish params via isPublishedAllSheets_aroundBody72, using
 * the captured action, params and join point.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishWorkbookAction$AjcClosure73 extends AroundClosure {

	public PublishWorkbookAction$AjcClosure73(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = getState();
		PublishWorkbookAction ajc$this = (PublishWorkbookAction) state[0];
		PublishWorkbookParams params = (PublishWorkbookParams) state[1];
		JoinPoint thisJoinPoint = (JoinPoint) state[2];
		// Boxes the primitive boolean result with Conversions.booleanObject so run can return it
		// as an Object.
		return Conversions.booleanObject(PublishWorkbookAction.isPublishedAllSheets_aroundBody72(ajc$this, params, thisJoinPoint));
	}
}
