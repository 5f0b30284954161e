/*
 * Around-advice closure that forwards to getOrComputeViewParams_aroundBody22 with the two captured
 * PublishWorkbookAction values, the IPublishWorkbookContext and the join point, and returns the
 * forwarded result.
 */
package com.elverel.domain.publishing.workbook;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishWorkbookAction$AjcClosure23 extends AroundClosure {

    public PublishWorkbookAction$AjcClosure23(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return PublishWorkbookAction.getOrComputeViewParams_aroundBody22((PublishWorkbookAction) state[0], (PublishWorkbookAction) state[1], (IPublishWorkbookContext) state[2], (JoinPoint) state[3]);
    }
}
