/*
 * Lets an around advice resume cancelExtractCreationJob_aroundBody482 on WorkbookService by
 * unpacking the stored arguments when run is called.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure483 extends AroundClosure {
    public WorkbookService$AjcClosure483(Object[] _aroundClosureArray) {
        super(_aroundClosureArray);
    }

    public Object run(Object[] _aroundClosureArray) {
        Object[] state = this.state;
        // The service comes from the array passed to run; the user, the int unboxed from slot two
        // and the JoinPoint come from the stored state.
        WorkbookService.cancelExtractCreationJob_aroundBody482((WorkbookService) _aroundClosureArray[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
        return null;
    }
}
