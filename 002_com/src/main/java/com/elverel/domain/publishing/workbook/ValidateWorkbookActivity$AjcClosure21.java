/*
 * Closure for around advice that runs getDcInfoList_aroundBody20 with the captured activity,
 * WorkbookInfoResult and join point and returns its result; AjcClosure25 does the same through
 * getDcInfoList_aroundBody24.
 */
package com.elverel.domain.publishing.workbook;

import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerWorkbookInfo;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidateWorkbookActivity$AjcClosure21 extends AroundClosure {
    public ValidateWorkbookActivity$AjcClosure21(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return ValidateWorkbookActivity.getDcInfoList_aroundBody20((ValidateWorkbookActivity) state[0], (VizqlWorkerWorkbookInfo.WorkbookInfoResult) state[1], (JoinPoint) state[2]);
    }
}
