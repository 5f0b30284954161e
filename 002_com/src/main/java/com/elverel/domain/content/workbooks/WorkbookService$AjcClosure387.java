/*
 * Lets around advice proceed into a getEffectiveDataConnectionsForWorkbook body, replaying all
 * four values, receiver included, from the stored state array.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure387 extends AroundClosure {
    public WorkbookService$AjcClosure387(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slot 2 must hold a boxed integer, since Conversions.intValue converts it back to int for
        // the call.
        return WorkbookService.getEffectiveDataConnectionsForWorkbook_aroundBody386((WorkbookService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
    }
}
