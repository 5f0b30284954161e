/*
 * Captures an updateWorkbook call that takes five strings and two flags, letting AspectJ around
 * advice resume it through run.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure279 extends AroundClosure {
    public WorkbookService$AjcClosure279(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The service is run's args[0]; state slots 2 to 6 are cast to String in order and slots 7
        // and 8 are unboxed to boolean, so their order must match the body's parameters.
        WorkbookService.updateWorkbook_aroundBody278(((WorkbookService) args[0]), ((IAuthenticatedUser) state[1]), (String) state[2], (String) state[3], (String) state[4], (String) state[5], (String) state[6], Conversions.booleanValue(state[7]), Conversions.booleanValue(state[8]), (JoinPoint) state[9]);
        return null;
    }
}
