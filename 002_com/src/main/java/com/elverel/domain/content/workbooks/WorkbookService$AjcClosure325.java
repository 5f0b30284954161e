/*
 * Replays the advised private-workbook count for a parent id and boxes the long it returns.
 */
package com.elverel.domain.content.workbooks;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure325 extends AroundClosure {

    public WorkbookService$AjcClosure325(Object[] args) {
        super(args);
    }

    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // Target, parent id and join point are all taken from the captured state, in that slot
        // order.
        return Conversions.longObject(WorkbookService.countPrivateWorkbookByParentId_aroundBody324((WorkbookService) state[0], Conversions.intValue(state[1]), (JoinPoint) state[2]));
    }
}
