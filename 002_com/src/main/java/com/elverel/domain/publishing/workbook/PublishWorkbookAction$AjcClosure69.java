/*
 * Resumes isDisplayTabs on the publish params by calling isDisplayTabs_aroundBody68 with the
 * captured action, params and join point.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishWorkbookAction$AjcClosure69 extends AroundClosure {

	public PublishWorkbookAction$AjcClosure69(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = getState();
		PublishWorkbookAction ajc$this = (PublishWorkbookAction) state[0];
		PublishWorkbookParams params = (PublishWorkbookParams) state[1];
		JoinPoint thisJoinPoint = (JoinPoint) state[2];
		// The primitive boolean result is boxed with Conversions.booleanObject to fit the Object
		// return type.
		return Conversions.booleanObject(PublishWorkbookAction.isDisplayTabs_aroundBody68(ajc$this, params, thisJoinPoint));
	}
}
