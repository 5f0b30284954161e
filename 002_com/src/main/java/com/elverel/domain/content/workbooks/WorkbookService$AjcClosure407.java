/*
 * Lets around advice proceed into an isEditWorkbookForDataserverOrWdcConnections body, replaying
 * the receiver, the Workbook entity and the join point from the stored state.
 */
package com.elverel.domain.content.workbooks;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure407 extends AroundClosure {
    public WorkbookService$AjcClosure407(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // No input needs unboxing here; only the boolean result is boxed.
        return Conversions.booleanObject(WorkbookService.isEditWorkbookForDataserverOrWdcConnections_aroundBody406((WorkbookService)state[0], (com.elverel.domain.content.workbooks.entity.Workbook)state[1], (JoinPoint)state[2]));
    }
}
