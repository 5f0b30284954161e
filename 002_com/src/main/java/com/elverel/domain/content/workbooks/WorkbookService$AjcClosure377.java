/*
 * Lets around advice proceed into a getWorkbookIdsBySite body, replaying the receiver, user, int
 * argument and join point from the stored state.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure377 extends AroundClosure {
    public WorkbookService$AjcClosure377(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slot 2 holds the int argument boxed and is unboxed with Conversions.intValue before the
        // call.
        return WorkbookService.getWorkbookIdsBySite_aroundBody376((WorkbookService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
    }
}
