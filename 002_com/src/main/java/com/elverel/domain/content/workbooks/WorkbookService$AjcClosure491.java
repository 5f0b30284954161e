/*
 * Replays a stored validateSiteWorkbooks_aroundBody490 call on WorkbookService and returns that
 * body's result to the advice that invoked run.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure491 extends AroundClosure {
    public WorkbookService$AjcClosure491(Object[] _aroundClosureArray) {
        super(_aroundClosureArray);
    }

    public Object run(Object[] _aroundClosureArray) {
        Object[] state = this.state;
        // The service is taken from the array passed to run; the user, int, boolean and JoinPoint
        // come from the stored state at slots one to four.
        return WorkbookService.validateSiteWorkbooks_aroundBody490((WorkbookService) _aroundClosureArray[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
    }
}
