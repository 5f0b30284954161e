/*
 * Closure for around advice that runs getDcInfoList_aroundBody24 with the captured activity,
 * WorkbookInfoResult and join point; it mirrors AjcClosure21 but is bound to a different body
 * method.
 */
package com.elverel.domain.publishing.workbook;

import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerWorkbookInfo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidateWorkbookActivity$AjcClosure25 extends AroundClosure {
    public ValidateWorkbookActivity$AjcClosure25(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return ValidateWorkbookActivity.getDcInfoList_aroundBody24((ValidateWorkbookActivity) state[0], (VizqlWorkerWorkbookInfo.WorkbookInfoResult) state[1], (JoinPoint) state[2]);
    }
}
