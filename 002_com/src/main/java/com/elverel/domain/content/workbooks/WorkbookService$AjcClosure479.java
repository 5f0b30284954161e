/*
 * Replays a stored getWorkbook_aroundBody478 call on WorkbookService and returns that body's
 * result, so the advice receives it unchanged.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure479 extends AroundClosure {
    public WorkbookService$AjcClosure479(Object[] _aroundClosureArray) {
        super(_aroundClosureArray);
    }

    public Object run(Object[] _aroundClosureArray) {
        Object[] state = this.state;
        // This body has a result, so it is returned directly rather than null; slot three is
        // unboxed to int before the call.
        return WorkbookService.getWorkbook_aroundBody478((WorkbookService) state[0], (WorkbookService) state[1], (IAuthenticatedUser) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
    }
}
