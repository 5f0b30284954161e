/*
 * Lets around advice proceed into a getDataConnectionForWorkbookByConnectionLuid body, which takes
 * a user, an int and a String besides the receiver and join point.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure389 extends AroundClosure {
    public WorkbookService$AjcClosure389(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver comes from run's args[0]; state slot 2 is unboxed to int and slot 3 is cast
        // to String.
        return WorkbookService.getDataConnectionForWorkbookByConnectionLuid_aroundBody388((WorkbookService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (String)state[3], (JoinPoint)state[4]);
    }
}
