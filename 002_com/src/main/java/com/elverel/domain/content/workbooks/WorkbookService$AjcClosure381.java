/*
 * Lets around advice proceed into a getDataConnectionsForWorkbook body, replaying the receiver,
 * user, int argument and join point from the stored state.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure381 extends AroundClosure {
    public WorkbookService$AjcClosure381(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The body's result is returned without conversion, and only slot 2 is unboxed.
        return WorkbookService.getDataConnectionsForWorkbook_aroundBody380((WorkbookService)state[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
    }
}
