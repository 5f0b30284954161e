/*
 * Lets around advice resume the getWorkbooksForProject body and hands back its result unchanged as
 * an Object.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure71 extends AroundClosure {
	public WorkbookService$AjcClosure71(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) this.state);
		// The target comes from args[0], state[2] stays a boxed Integer and state[3] is passed as
		// a raw List.
		return WorkbookService.getWorkbooksForProject_aroundBody70((WorkbookService) args[0], (IAuthenticatedUser) state[1], (Integer) state[2], (List) state[3], (JoinPoint) state[4]);
	}
}
