/*
 * Lets around advice proceed into a getDataConnectionsForWorkbook body and passes its result back
 * as an Object.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure379 extends AroundClosure {
    public WorkbookService$AjcClosure379(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver is read from run's args[0], while the user, the unboxed int and the join
        // point come from state slots 1 to 3.
        return WorkbookService.getDataConnectionsForWorkbook_aroundBody378((WorkbookService)args[0], (IAuthenticatedUser)state[1], Conversions.intValue(state[2]), (JoinPoint)state[3]);
    }
}
