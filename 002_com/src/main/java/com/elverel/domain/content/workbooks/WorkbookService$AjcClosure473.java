/*
 * Holds one call's arguments so an around advice can resume
 * setWorkbookExtractCreationPending_aroundBody472 on WorkbookService later by calling run.
 */
package com.elverel.domain.content.workbooks;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure473 extends AroundClosure {
    public WorkbookService$AjcClosure473(Object[] _aroundClosureArray) {
        super(_aroundClosureArray);
    }

    public Object run(Object[] _aroundClosureArray) {
        Object[] state = this.state;
        // Slot order is fixed: two WorkbookService values, an int, a boolean, then the JoinPoint;
        // an array built in any other order fails these casts.
        WorkbookService.setWorkbookExtractCreationPending_aroundBody472((WorkbookService) state[0], (WorkbookService) state[1], Conversions.intValue(state[2]), Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
