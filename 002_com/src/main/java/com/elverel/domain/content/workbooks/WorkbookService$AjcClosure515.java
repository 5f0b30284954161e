/*
 * Stores a call's arguments and, on run, returns what getCustomizedView_aroundBody514 on
 * WorkbookService produces.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure515 extends AroundClosure {
    public WorkbookService$AjcClosure515(Object[] _aroundClosureArray) {
        super(_aroundClosureArray);
    }

    public Object run(Object[] _aroundClosureArray) {
        Object[] state = this.state;
        // All four slots come from the stored state in a fixed order, with slot two unboxed to int
        // before the call.
        return WorkbookService.getCustomizedView_aroundBody514((WorkbookService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}
