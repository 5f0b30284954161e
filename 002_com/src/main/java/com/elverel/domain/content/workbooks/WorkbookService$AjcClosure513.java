/*
 * Holds one call's arguments and returns the result of getCustomizedView_aroundBody512 on
 * WorkbookService when run is invoked.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure513 extends AroundClosure {
    public WorkbookService$AjcClosure513(Object[] _aroundClosureArray) {
        super(_aroundClosureArray);
    }

    public Object run(Object[] _aroundClosureArray) {
        Object[] state = this.state;
        // The service is taken from the array handed to run, while the user, the int and the
        // JoinPoint come from the stored state at slots one to three.
        return WorkbookService.getCustomizedView_aroundBody512((WorkbookService) _aroundClosureArray[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
    }
}
