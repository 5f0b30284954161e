/*
 * Holds the arguments of a getImpersonateId call, namely an action, the authenticated user, the
 * site, the publish params and a language code, together with the join point. On run it forwards
 * them to getImpersonateId_aroundBody88 and returns that result.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure89 extends AroundClosure {

	public PublishWorkbookAction$AjcClosure89(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = getState();
		PublishWorkbookAction ajc$this = (PublishWorkbookAction) state[0];
		// Slot 1 holds a second PublishWorkbookAction reference, separate from the one in slot 0,
		// and both are passed to the body.
		PublishWorkbookAction action = (PublishWorkbookAction) state[1];
		IAuthenticatedUser authenticatedUser = (IAuthenticatedUser) state[2];
		ISite site = (ISite) state[3];
		PublishWorkbookParams params = (PublishWorkbookParams) state[4];
		LanguageCode languageCode = (LanguageCode) state[5];
		JoinPoint thisJoinPoint = (JoinPoint) state[6];
		return PublishWorkbookAction.getImpersonateId_aroundBody88(ajc$this, action, authenticatedUser, site, params, languageCode, thisJoinPoint);
	}
}
