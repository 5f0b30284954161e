/*
 * Holds a call's arguments and replays them through replaceReducedDataIdWithDataId_aroundBody496
 * on WorkbookService when run is invoked.
 */
package com.elverel.domain.content.workbooks;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure497 extends AroundClosure {
    public WorkbookService$AjcClosure497(Object[] _aroundClosureArray) {
        super(_aroundClosureArray);
    }

    public Object run(Object[] _aroundClosureArray) {
        Object[] state = this.state;
        // Slot two stays a boxed Integer, so null passes to the body unchanged; the body returns
        // nothing, so run returns null.
        WorkbookService.replaceReducedDataIdWithDataId_aroundBody496((WorkbookService) state[0], (WorkbookService) state[1], (Integer) state[2], (JoinPoint) state[3]);
        return null;
    }
}
