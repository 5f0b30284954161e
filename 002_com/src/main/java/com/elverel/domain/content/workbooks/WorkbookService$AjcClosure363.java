/*
 * Resumes an around-advised total-used-storage lookup for a user and an int value, boxing the long
 * result.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure363 extends AroundClosure {

    public WorkbookService$AjcClosure363(Object[] args) {
        super(args);
    }

    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // The target comes from the run arguments; the int in state slot two is unboxed first.
        return Conversions.longObject(WorkbookService.getTotalUsedStorage_aroundBody362((WorkbookService) arguments[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]));
    }
}
