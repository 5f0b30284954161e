/*
 * AspectJ around closure that resumes getWorkbookVersionFile for a user, a String, an Integer, a
 * boolean flag and a second String.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure143 extends AroundClosure {

	public WorkbookService$AjcClosure143(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// The target is run's args[0], slot 4 is unboxed with booleanValue, and the Integer in
		// slot 3 stays boxed.
		return WorkbookService
				.getWorkbookVersionFile_aroundBody142(
						(WorkbookService) args[0],
						(IAuthenticatedUser) state[1],
						(String) state[2],
						(Integer) state[3],
						Conversions.booleanValue(state[4]),
						(String) state[5], (JoinPoint) state[6]);
	}
}
