/*
 * Lets around advice resume the removeWorkbookTags body, forwarding captured state and returning
 * null as nothing is returned.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure89 extends AroundClosure {
	public WorkbookService$AjcClosure89(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) this.state);
		// The receiver comes from args[0], while the user, the unboxed int and the Set come from
		// state slots 1 to 3.
		WorkbookService.removeWorkbookTags_aroundBody88((WorkbookService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (Set) state[3], (JoinPoint) state[4]);
		return null;
	}
}
