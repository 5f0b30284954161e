/*
 * Holds a call's arguments and passes them to deleteSheetImagesByUser_aroundBody488 on
 * WorkbookService when run is invoked.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure489 extends AroundClosure {
    public WorkbookService$AjcClosure489(Object[] _aroundClosureArray) {
        super(_aroundClosureArray);
    }

    public Object run(Object[] _aroundClosureArray) {
        Object[] state = this.state;
        // All four slots come from the stored state in a fixed order; the body has no result, so
        // run returns null.
        WorkbookService.deleteSheetImagesByUser_aroundBody488((WorkbookService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
