/*
 * Resumes getWorkbookName on the publish params. run passes the action, the params and the join
 * point to getWorkbookName_aroundBody64 and returns its result unchanged.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure65 extends AroundClosure {

	public PublishWorkbookAction$AjcClosure65(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = getState();
		PublishWorkbookAction ajc$this = (PublishWorkbookAction) state[0];
		PublishWorkbookParams params = (PublishWorkbookParams) state[1];
		JoinPoint thisJoinPoint = (JoinPoint) state[2];
		return PublishWorkbookAction.getWorkbookName_aroundBody64(ajc$this, params, thisJoinPoint);
	}
}
