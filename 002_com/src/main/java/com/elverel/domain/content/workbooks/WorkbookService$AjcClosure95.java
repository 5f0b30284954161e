/*
 * Resumes the addViewTags body for around advice from the captured state alone, returning null for
 * the void result.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure95 extends AroundClosure {
	public WorkbookService$AjcClosure95(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) this.state);
		// The target is the WorkbookService in state[0] rather than a receiver supplied through
		// args.
		WorkbookService.addViewTags_aroundBody94((WorkbookService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (Set) state[3], (JoinPoint) state[4]);
		return null;
	}
}
