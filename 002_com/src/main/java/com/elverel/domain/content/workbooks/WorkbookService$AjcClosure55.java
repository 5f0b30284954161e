/*
 * Lets around advice resume the setViewName body, forwarding the captured state array and
 * returning null since that body yields no value.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure55 extends AroundClosure {
	public WorkbookService$AjcClosure55(Object[] state) {
		super(state);
	}

	public Object run(Object[] args) {
		Object[] state = ((Object[]) this.state);
		// The target is read from args[0], not state[0], and state[2] is unboxed to int.
		WorkbookService.setViewName_aroundBody54((WorkbookService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (String) state[3], (JoinPoint) state[4]);
		return null;
	}
}
