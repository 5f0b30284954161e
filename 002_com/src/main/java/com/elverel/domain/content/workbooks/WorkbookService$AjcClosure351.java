/*
 * Resumes an around-advised count of unique owner ids for a user, boxing the int result.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure351 extends AroundClosure {

    public WorkbookService$AjcClosure351(Object[] args) {
        super(args);
    }

    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // The service target is taken from the run arguments; state supplies the user and the join
        // point.
        return Conversions.intObject(WorkbookService.getNumberOfUniqueOwnerIds_aroundBody350((WorkbookService) arguments[0], (IAuthenticatedUser) state[1], (JoinPoint) state[2]));
    }
}
