/*
 * Lets around advice proceed into the deleteWorkbook body using the receiver, user, numeric
 * argument and join point held in the closure state.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure37 extends AroundClosure {
    public WorkbookService$AjcClosure37(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slot 2 holds the int argument boxed, so Conversions.intValue turns it back into an int
        // for the call.
        WorkbookService.deleteWorkbook_aroundBody36((WorkbookService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
        // The body returns nothing, so null goes back to the advice as the proceed result.
        return null;
    }
}
