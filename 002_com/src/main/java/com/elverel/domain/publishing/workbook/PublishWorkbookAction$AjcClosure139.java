/*
 * Lets AspectJ around advice proceed into findWorkbookByContainerParamsAndName_aroundBody138,
 * supplying an IWorkbookService, an IAuthenticatedUser, an IContainerParams and a String from the
 * closure state.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure139 extends AroundClosure {
	/**
	 * Order matters: service, user and container params come first, then the name String in slot
	 * four, with the JoinPoint last.
	 */
	public PublishWorkbookAction$AjcClosure139(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		return PublishWorkbookAction.findWorkbookByContainerParamsAndName_aroundBody138((PublishWorkbookAction)state[0], (IWorkbookService)state[1], (IAuthenticatedUser)state[2], (IContainerParams)state[3], (String)state[4], (JoinPoint)state[5]);
	}
}
