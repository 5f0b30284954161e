/*
 * Resumes an around-advised count of all workbooks for a user, boxing the int result so the advice
 * chain can return it.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure317 extends AroundClosure {

    public WorkbookService$AjcClosure317(Object[] args) {
        super(args);
    }

    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // Every value, the service target included, is read from the state captured at the join
        // point.
        return Conversions.intObject(WorkbookService.getAllWorkbooksCount_aroundBody316((WorkbookService) state[0], (IAuthenticatedUser) state[1], (JoinPoint) state[2]));
    }
}
