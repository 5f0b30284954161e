/*
 * Lets around advice resume the removeViewTags body, forwarding captured state and returning null
 * as the body returns nothing.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure97 extends AroundClosure {
	public WorkbookService$AjcClosure97(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) this.state);
		// The target comes from args[0], and state[2] is unboxed to int before the call.
		WorkbookService.removeViewTags_aroundBody96((WorkbookService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (Set) state[3], (JoinPoint) state[4]);
		return null;
	}
}
