/*
 * Stores one call's arguments and, on run, returns what getWorkbookIdsBySite_aroundBody508 on
 * WorkbookService produces.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure509 extends AroundClosure {
    public WorkbookService$AjcClosure509(Object[] _aroundClosureArray) {
        super(_aroundClosureArray);
    }

    public Object run(Object[] _aroundClosureArray) {
        Object[] state = this.state;
        // Five slots in a fixed order: two WorkbookService values, a user, an int unboxed from
        // slot three, and the JoinPoint; reordering them breaks these casts.
        return WorkbookService.getWorkbookIdsBySite_aroundBody508((WorkbookService) state[0], (WorkbookService) state[1], (IAuthenticatedUser) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
    }
}
