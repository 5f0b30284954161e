/*
 * Closure for around advice that, when run, calls getVersion_aroundBody16 with the captured
 * activity, WorkbookInfoResult and join point, and returns that result as is.
 */
package com.elverel.domain.publishing.workbook;

import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerWorkbookInfo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidateWorkbookActivity$AjcClosure17 extends AroundClosure {
    public ValidateWorkbookActivity$AjcClosure17(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return ValidateWorkbookActivity.getVersion_aroundBody16((ValidateWorkbookActivity) state[0], (VizqlWorkerWorkbookInfo.WorkbookInfoResult) state[1], (JoinPoint) state[2]);
    }
}
