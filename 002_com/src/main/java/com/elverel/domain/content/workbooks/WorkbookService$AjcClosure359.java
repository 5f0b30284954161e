/*
 * Resumes an around-advised total of workbooks by owner id with restrictions, taking a user, an
 * int owner id, two lists and a date, and boxing the int result.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure359 extends AroundClosure {

    public WorkbookService$AjcClosure359(Object[] args) {
        super(args);
    }

    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // The target comes from the run arguments; state slots one to five supply the other values
        // and slot six the join point.
        return Conversions.intObject(WorkbookService.getTotalNumberOfWorkbooksByOwnerIdWithRestrictions_aroundBody358((WorkbookService) arguments[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (List) state[3], (List) state[4], (Date) state[5], (JoinPoint) state[6]));
    }
}
