/*
 * Keeps one call's arguments and returns the result of
 * getCustomizedViewsForWorkbookByCreatorAndName_aroundBody518 on WorkbookService when run is
 * called.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure519 extends AroundClosure {
    public WorkbookService$AjcClosure519(Object[] _aroundClosureArray) {
        super(_aroundClosureArray);
    }

    public Object run(Object[] _aroundClosureArray) {
        Object[] state = this.state;
        // Every value comes from the stored state: service, user, two ints unboxed from slots two
        // and three, a String, then the JoinPoint.
        return WorkbookService.getCustomizedViewsForWorkbookByCreatorAndName_aroundBody518((WorkbookService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (String) state[4], (JoinPoint) state[5]);
    }
}
