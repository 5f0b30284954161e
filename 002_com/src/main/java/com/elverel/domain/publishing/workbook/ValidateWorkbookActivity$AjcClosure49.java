/*
 * Closure for around advice that calls getMetrics_aroundBody48 with the captured activity, publish
 * parameters and join point; AjcClosure59 does the same through getMetrics_aroundBody58.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidateWorkbookActivity$AjcClosure49 extends AroundClosure {
    public ValidateWorkbookActivity$AjcClosure49(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return ValidateWorkbookActivity.getMetrics_aroundBody48((ValidateWorkbookActivity) state[0], (PublishWorkbookParams) state[1], (JoinPoint) state[2]);
    }
}
