/*
 * Stores one call's arguments so an around advice can resume
 * replaceDataIdWithReducedDataId_aroundBody498 on WorkbookService.
 */
package com.elverel.domain.content.workbooks;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure499 extends AroundClosure {
    public WorkbookService$AjcClosure499(Object[] _aroundClosureArray) {
        super(_aroundClosureArray);
    }

    public Object run(Object[] _aroundClosureArray) {
        Object[] state = this.state;
        // The service comes from the array passed to run, while the boxed Integer and the
        // JoinPoint come from the stored state at slots one and two.
        WorkbookService.replaceDataIdWithReducedDataId_aroundBody498((WorkbookService) _aroundClosureArray[0], (Integer) state[1], (JoinPoint) state[2]);
        return null;
    }
}
