/*
 * Resumes an around-advised canPerformAction check for a user, a collection and an int, boxing the
 * boolean answer for the advice.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure33 extends AroundClosure {

    public WorkbookService$AjcClosure33(Object[] args) {
        super(args);
    }

    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // The int stored in slot three is unboxed first; slot four holds the join point, which is
        // passed through to the body.
        return Conversions.booleanObject(WorkbookService.canPerformAction_aroundBody32((WorkbookService) state[0], (IAuthenticatedUser) state[1], (Collection) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]));
    }
}
