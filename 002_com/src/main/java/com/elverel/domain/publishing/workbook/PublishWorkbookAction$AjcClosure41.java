/*
 * Captures the state of a getWorkbook call: the action, the workbook service, the authenticated
 * user, the workbook id and the join point. When run, it forwards them to getWorkbook_aroundBody40
 * and returns that result.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishWorkbookAction$AjcClosure41 extends AroundClosure {

	public PublishWorkbookAction$AjcClosure41(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = getState();
		PublishWorkbookAction ajc$this = (PublishWorkbookAction) state[0];
		IWorkbookService workbookService = (IWorkbookService) state[1];
		IAuthenticatedUser authenticatedUser = (IAuthenticatedUser) state[2];
		// The id travels in the Object array as a boxed value, and Conversions.intValue turns it
		// back into the int the body expects.
		int workbookId = Conversions.intValue(state[3]);
		JoinPoint thisJoinPoint = (JoinPoint) state[4];
		return PublishWorkbookAction.getWorkbook_aroundBody40(ajc$this, workbookService, authenticatedUser, workbookId, thisJoinPoint);
	}
}
