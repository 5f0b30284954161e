/*
 * Around closure for isServiceProcessUser_aroundBody22. It stores the instance, the user and the
 * join point, and run boxes the boolean answer.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProcessWorkbookViewsActivity$AjcClosure23 extends AroundClosure {

	public ProcessWorkbookViewsActivity$AjcClosure23(java.lang.Object[] args) {
		super(args);
	}

	public java.lang.Object run(java.lang.Object[] args) {
		Object[] state = super.state;
		ProcessWorkbookViewsActivity that = (ProcessWorkbookViewsActivity)state[0];
		JoinPoint thisJoinPoint = (JoinPoint)state[2];
		// The user is cast inline from index 1. The join point is read first from index 2, but the
		// body still receives instance, user, join point in that order.
		boolean isServiceProcessUser = ProcessWorkbookViewsActivity.isServiceProcessUser_aroundBody22(that, (IAuthenticatedUser)state[1], thisJoinPoint);
		// The result is boxed through Conversions because run must return an Object.
		return Conversions.booleanObject(isServiceProcessUser);
	}
}
