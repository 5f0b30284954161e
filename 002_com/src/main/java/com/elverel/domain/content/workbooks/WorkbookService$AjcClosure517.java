/*
 * Replays a stored getCustomizedViewsForWorkbookByCreatorAndName_aroundBody516 call and returns
 * its result to the around advice that invoked run.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure517 extends AroundClosure {
    public WorkbookService$AjcClosure517(Object[] _aroundClosureArray) {
        super(_aroundClosureArray);
    }

    public Object run(Object[] _aroundClosureArray) {
        Object[] state = this.state;
        // The service comes from the array passed to run; the user, two ints, the String and the
        // JoinPoint come from the stored state at slots one to five.
        return WorkbookService.getCustomizedViewsForWorkbookByCreatorAndName_aroundBody516((WorkbookService) _aroundClosureArray[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (String) state[4], (JoinPoint) state[5]);
    }
}
