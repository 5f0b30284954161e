/*
 * Keeps a call's arguments and passes them to replaceDataIdWithReducedDataId_aroundBody500 on
 * WorkbookService when run is called.
 */
package com.elverel.domain.content.workbooks;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure501 extends AroundClosure {
    public WorkbookService$AjcClosure501(Object[] _aroundClosureArray) {
        super(_aroundClosureArray);
    }

    public Object run(Object[] _aroundClosureArray) {
        Object[] state = this.state;
        // All three slots come from the stored state; the Integer is cast without unboxing, so
        // null reaches the body as null.
        WorkbookService.replaceDataIdWithReducedDataId_aroundBody500((WorkbookService) state[0], (Integer) state[1], (JoinPoint) state[2]);
        return null;
    }
}
