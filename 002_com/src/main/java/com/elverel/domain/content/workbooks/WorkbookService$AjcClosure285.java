/*
 * Resumes updateWorkbookWithExtractParams for AspectJ around advice using only the state captured
 * when the closure was built.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.content.extracts.ExtractParams;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WorkbookService$AjcClosure285 extends AroundClosure {
    public WorkbookService$AjcClosure285(Object[] args) {
        super(args);
    }
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 0 supplies the service and slot 3 carries the JoinPoint handed through to the body;
        // run returns null.
        WorkbookService.updateWorkbookWithExtractParams_aroundBody284(((WorkbookService) state[0]), ((IWorkbook) state[1]), (ExtractParams) state[2], (JoinPoint) state[3]);
        return null;
    }
}
