/*
 * Replays a stored getWorkbookIdsForInternalOperation_aroundBody4 call on WorkbookService and
 * returns its result to the around advice that invoked run.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure5 extends AroundClosure {
    public WorkbookService$AjcClosure5(Object[] _aroundClosureArray) {
        super(_aroundClosureArray);
    }

    public Object run(Object[] _aroundClosureArray) {
        Object[] state = this.state;
        // Seven slots in a fixed order: two WorkbookService values, a user, a raw Collection, two
        // ints unboxed through Conversions, and the JoinPoint at index six.
        return WorkbookService.getWorkbookIdsForInternalOperation_aroundBody4((WorkbookService) state[0], (WorkbookService) state[1], (IAuthenticatedUser) state[2], (Collection) state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]), (JoinPoint) state[6]);
    }
}
