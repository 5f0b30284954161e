/*
 * Replays a stored findByIdAllSites_aroundBody510 call on WorkbookService and returns that body's
 * result to the around advice.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure511 extends AroundClosure {
    public WorkbookService$AjcClosure511(Object[] _aroundClosureArray) {
        super(_aroundClosureArray);
    }

    public Object run(Object[] _aroundClosureArray) {
        Object[] state = this.state;
        // Every value is read from the stored state: two WorkbookService values, the user, an int
        // unboxed from slot three, then the JoinPoint.
        return WorkbookService.findByIdAllSites_aroundBody510((WorkbookService) state[0], (WorkbookService) state[1], (IAuthenticatedUser) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
    }
}
