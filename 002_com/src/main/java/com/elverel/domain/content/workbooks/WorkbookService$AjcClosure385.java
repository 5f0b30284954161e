/*
 * Lets around advice proceed into a getEffectiveDataConnectionsForWorkbook body and hands back its
 * result as an Object.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure385 extends AroundClosure {
    public WorkbookService$AjcClosure385(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver is taken from run's args[0], and the remaining values come from state slots
        // 1 to 3, with slot 2 unboxed to int.
        return WorkbookService.getEffectiveDataConnectionsForWorkbook_aroundBody384((WorkbookService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
    }
}
