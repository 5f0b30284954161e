/*
 * Resumes an around-advised count of all workbooks for a user, boxing the int result so it can be
 * returned as an Object.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure315 extends AroundClosure {

    public WorkbookService$AjcClosure315(Object[] args) {
        super(args);
    }

    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // The service target is taken from the arguments passed to run, while the user and join
        // point come from the saved state.
        return Conversions.intObject(WorkbookService.getAllWorkbooksCount_aroundBody314((WorkbookService) arguments[0], (IAuthenticatedUser) state[1], (JoinPoint) state[2]));
    }
}
