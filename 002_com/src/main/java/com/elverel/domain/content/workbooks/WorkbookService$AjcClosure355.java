/*
 * Resumes an around-advised getUniqueOwnerIds call for a user and two int values, passing its
 * result through unchanged.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure355 extends AroundClosure {

    public WorkbookService$AjcClosure355(Object[] args) {
        super(args);
    }

    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // Both int values come boxed from state slots two and three; the target comes from the run
        // arguments.
        return WorkbookService.getUniqueOwnerIds_aroundBody354((WorkbookService) arguments[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
    }
}
