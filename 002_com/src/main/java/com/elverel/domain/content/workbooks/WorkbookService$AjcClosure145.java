/*
 * AspectJ around closure that resumes getWorkbookVersionFile with all seven values, including the
 * service, taken from the stored state.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure145 extends AroundClosure {

	public WorkbookService$AjcClosure145(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slot 4 is unboxed to boolean, slot 3 is passed as a boxed Integer, and the result is
		// returned unchanged.
		return WorkbookService
				.getWorkbookVersionFile_aroundBody144(
						(WorkbookService) state[0],
						(IAuthenticatedUser) state[1],
						(String) state[2],
						(Integer) state[3],
						Conversions.booleanValue(state[4]),
						(String) state[5], (JoinPoint) state[6]);
	}
}
