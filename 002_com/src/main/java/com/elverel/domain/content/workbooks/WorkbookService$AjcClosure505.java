/*
 * Holds one call's arguments and replays them through replaceReducedDataIdWithDataId_aroundBody504
 * on WorkbookService when run is invoked.
 */
package com.elverel.domain.content.workbooks;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure505 extends AroundClosure {
    public WorkbookService$AjcClosure505(Object[] _aroundClosureArray) {
        super(_aroundClosureArray);
    }

    public Object run(Object[] _aroundClosureArray) {
        Object[] state = this.state;
        // Service, boxed Integer and JoinPoint are all read from the stored state; no result
        // exists, so run returns null.
        WorkbookService.replaceReducedDataIdWithDataId_aroundBody504((WorkbookService) state[0], (Integer) state[1], (JoinPoint) state[2]);
        return null;
    }
}
