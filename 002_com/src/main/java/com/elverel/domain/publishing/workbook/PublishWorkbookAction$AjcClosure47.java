/*
 * Resumes a deleteDraftIfWorkbookUpdated call for around advice. It passes the captured draft
 * activity, workbook, repository user, site and join point to
 * deleteDraftIfWorkbookUpdated_aroundBody46 in the slot order they were stored.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure47 extends AroundClosure {

	public PublishWorkbookAction$AjcClosure47(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = getState();
		PublishWorkbookAction ajc$this = (PublishWorkbookAction) state[0];
		ProcessWorkbookDraftActivity processWorkboookDraft = (ProcessWorkbookDraftActivity) state[1];
		IWorkbook workbook = (IWorkbook) state[2];
		IAuthenticatedUser repositoryUser = (IAuthenticatedUser) state[3];
		ISite site = (ISite) state[4];
		JoinPoint thisJoinPoint = (JoinPoint) state[5];
		// The body has no result, so null is returned to the advice once it finishes.
		PublishWorkbookAction.deleteDraftIfWorkbookUpdated_aroundBody46(ajc$this, processWorkboookDraft, workbook, repositoryUser, site, thisJoinPoint);
		return null;
	}
}
