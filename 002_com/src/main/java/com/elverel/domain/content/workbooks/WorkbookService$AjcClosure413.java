/*
 * Lets around advice proceed into a canServerRefreshExtract body and returns its boolean answer
 * boxed as an Object.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure413 extends AroundClosure {
    public WorkbookService$AjcClosure413(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from run's args[0]; state slot 1 is the user, slot 2 is unboxed to
        // int and slot 3 is the join point.
        return Conversions.booleanObject(WorkbookService.canServerRefreshExtract_aroundBody412((WorkbookService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]));
    }
}
