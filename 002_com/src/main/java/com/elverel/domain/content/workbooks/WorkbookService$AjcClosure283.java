/*
 * Captures an updateWorkbookWithExtractParams call, which takes a workbook plus its ExtractParams,
 * for AspectJ around advice.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.content.extracts.ExtractParams;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure283 extends AroundClosure {
    public WorkbookService$AjcClosure283(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The service comes from run's args[0], the workbook and params from state slots 1 and 2;
        // the body is void, so null is returned.
        WorkbookService.updateWorkbookWithExtractParams_aroundBody282(((WorkbookService) args[0]), ((IWorkbook) state[1]), (ExtractParams) state[2], (JoinPoint) state[3]);
        return null;
    }
}
