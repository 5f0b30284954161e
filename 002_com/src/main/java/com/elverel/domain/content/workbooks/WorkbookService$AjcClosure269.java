/*
 * Captures a setWorkbookOwner call for AspectJ around advice; run reads the stored state and
 * passes it on to setWorkbookOwner_aroundBody268.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure269 extends AroundClosure {
    public WorkbookService$AjcClosure269(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 0 and 1 both hold the service and slots 3 and 4 are both unboxed to int; the void
        // body leaves run to return null.
        WorkbookService.setWorkbookOwner_aroundBody268(((WorkbookService) state[0]), ((WorkbookService) state[1]), ((IAuthenticatedUser) state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), (JoinPoint) state[5]);
        return null;
    }
}
