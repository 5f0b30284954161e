/*
 * Around closure for impersonateUser_aroundBody26. Its state carries the instance, an
 * authorization service, a user, a site id and the join point, and run hands these to the body in
 * that sequence.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

@SuppressWarnings("unchecked")
public class ProcessWorkbookViewsActivity$AjcClosure27 extends AroundClosure {

	public ProcessWorkbookViewsActivity$AjcClosure27(java.lang.Object[] args) {
		super(args);
	}

	public java.lang.Object run(java.lang.Object[] args) {
		Object[] state = super.state;
		ProcessWorkbookViewsActivity that = (ProcessWorkbookViewsActivity)state[0];
		IAuthorizationService authorizationService = (IAuthorizationService)state[1];
		IAuthenticatedUser user = (IAuthenticatedUser)state[2];
		// siteId stays a boxed Integer in this closure. No unboxing happens here, so a null value
		// is passed on rather than failing at this line.
		Integer siteId = (Integer)state[3];
		JoinPoint thisJoinPoint = (JoinPoint)state[4];
		return ProcessWorkbookViewsActivity.impersonateUser_aroundBody26(that, authorizationService, user, siteId, thisJoinPoint);
	}
}
