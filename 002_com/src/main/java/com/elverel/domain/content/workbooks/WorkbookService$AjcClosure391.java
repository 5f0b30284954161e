/*
 * Lets around advice proceed into a getDataConnectionForWorkbookByConnectionLuid body, reading the
 * receiver, user, int, String and join point from the stored state.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure391 extends AroundClosure {
    public WorkbookService$AjcClosure391(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slots 0 to 4 are cast in call order, with slot 2 unboxed to int and slot 3 cast to
        // String.
        return WorkbookService.getDataConnectionForWorkbookByConnectionLuid_aroundBody390((WorkbookService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (String)state[3], (JoinPoint)state[4]);
    }
}
