/*
 * Stores one call's arguments and, on run, returns whatever validateSiteWorkbooks_aroundBody492 on
 * WorkbookService produces.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure493 extends AroundClosure {
    public WorkbookService$AjcClosure493(Object[] _aroundClosureArray) {
        super(_aroundClosureArray);
    }

    public Object run(Object[] _aroundClosureArray) {
        Object[] state = this.state;
        // Every value is read from the stored state; the int and boolean are unboxed through
        // Conversions before the call.
        return WorkbookService.validateSiteWorkbooks_aroundBody492((WorkbookService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
    }
}
