/*
 * Lets around advice resume the addWorkbookTags body, forwarding captured state and returning null
 * since the body returns nothing.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure85 extends AroundClosure {
	public WorkbookService$AjcClosure85(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) this.state);
		// The target comes from args[0], state[2] is unboxed to int, and the Set in state[3] is
		// passed untyped.
		WorkbookService.addWorkbookTags_aroundBody84((WorkbookService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (Set) state[3], (JoinPoint) state[4]);
		return null;
	}
}
