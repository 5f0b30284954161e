/*
 * Around closure for flush_aroundBody54. It stores the instance, a persistence context and the
 * join point, and run performs the call.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.core.basedao.IPersistenceContextDao;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProcessWorkbookViewsActivity$AjcClosure55 extends AroundClosure{

	public ProcessWorkbookViewsActivity$AjcClosure55(java.lang.Object[] args) {
		super(args);
	}

	public java.lang.Object run(java.lang.Object[] args) {
		Object[] state = super.state;
		ProcessWorkbookViewsActivity that = (ProcessWorkbookViewsActivity)state[0];
		// A non-IPersistenceContextDao value at index 1 throws ClassCastException before the body
		// runs.
		IPersistenceContextDao context = (IPersistenceContextDao)state[1];
		JoinPoint thisJoinPoint = (JoinPoint)state[2];
		ProcessWorkbookViewsActivity.flush_aroundBody54(that, context, thisJoinPoint);
		// The body yields nothing, so run returns null to meet its Object return type.
		return null;
	}
}
