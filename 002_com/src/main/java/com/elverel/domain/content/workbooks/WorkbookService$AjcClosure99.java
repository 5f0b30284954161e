/*
 * Resumes the removeViewTags body for around advice using captured state only, returning null for
 * the void result.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure99 extends AroundClosure {
	public WorkbookService$AjcClosure99(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) this.state);
		// The target is the WorkbookService in state[0], and the user, the unboxed int and the Set
		// follow from slots 1 to 3.
		WorkbookService.removeViewTags_aroundBody98((WorkbookService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (Set) state[3], (JoinPoint) state[4]);
		return null;
	}
}
