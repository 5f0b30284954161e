/*
 * Stores the arguments of one call and, on run, hands them to
 * cancelExtractCreationJob_aroundBody484 on WorkbookService.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure485 extends AroundClosure {
    public WorkbookService$AjcClosure485(Object[] _aroundClosureArray) {
        super(_aroundClosureArray);
    }

    public Object run(Object[] _aroundClosureArray) {
        Object[] state = this.state;
        // Every value is read from the stored state: service, user, an int unboxed from slot two,
        // then the JoinPoint; nothing comes back.
        WorkbookService.cancelExtractCreationJob_aroundBody484((WorkbookService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
