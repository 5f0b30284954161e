/*
 * Resumes an around-advised count of owners of connected workbooks for a user and an int id,
 * boxing the int result.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure347 extends AroundClosure {

    public WorkbookService$AjcClosure347(Object[] args) {
        super(args);
    }

    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // The target comes from the run arguments; the int in state slot two is unboxed before the
        // call.
        return Conversions.intObject(WorkbookService.getConnectedWorkbookOwnersCount_aroundBody346((WorkbookService) arguments[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]));
    }
}
