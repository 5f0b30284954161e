/*
 * Captures an updateWorkbookTransactional call for AspectJ around advice; run restores the stored
 * typed values and calls updateWorkbookTransactional_aroundBody270.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure271 extends AroundClosure {
    public WorkbookService$AjcClosure271(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The target is read from run's args[0] while the rest come from state; slots 2 and 3 are
        // unboxed to int, slot 5 to boolean, and slots 4 and 7 stay nullable Integers.
        WorkbookService.updateWorkbookTransactional_aroundBody270(((WorkbookService) args[0]), ((IAuthenticatedUser) state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (Integer) state[4], Conversions.booleanValue(state[5]), (String) state[6], (Integer) state[7], (JoinPoint) state[8]);
        return null;
    }
}
