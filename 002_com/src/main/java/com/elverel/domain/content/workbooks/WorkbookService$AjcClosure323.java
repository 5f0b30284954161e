/*
 * Resumes an around-advised count of private workbooks under a parent id, boxing the long result.
 */
package com.elverel.domain.content.workbooks;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookService$AjcClosure323 extends AroundClosure {

    public WorkbookService$AjcClosure323(Object[] args) {
        super(args);
    }

    public Object run(Object[] arguments) {
        Object[] state = super.state;
        // The parent id is stored boxed and unboxed to int here; the target comes from the run
        // arguments.
        return Conversions.longObject(WorkbookService.countPrivateWorkbookByParentId_aroundBody322((WorkbookService) arguments[0], Conversions.intValue(state[1]), (JoinPoint) state[2]));
    }
}
