/*
 * Lets an around advice resume replaceReducedDataIdWithDataId_aroundBody502 on WorkbookService by
 * unpacking the stored arguments in run.
 */
package com.elverel.domain.content.workbooks;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure503 extends AroundClosure {
    public WorkbookService$AjcClosure503(Object[] _aroundClosureArray) {
        super(_aroundClosureArray);
    }

    public Object run(Object[] _aroundClosureArray) {
        Object[] state = this.state;
        // The service is read from the array handed to run, while the boxed Integer and the
        // JoinPoint are read from the stored state.
        WorkbookService.replaceReducedDataIdWithDataId_aroundBody502((WorkbookService) _aroundClosureArray[0], (Integer) state[1], (JoinPoint) state[2]);
        return null;
    }
}
