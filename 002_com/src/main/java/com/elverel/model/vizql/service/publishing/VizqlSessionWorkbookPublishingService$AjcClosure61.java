/*
 * Resumes an intercepted withAutoRefresh call on a PublishWorkbookParams builder and returns the
 * builder from the static body.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.publishing.workbook.PublishWorkbookParams;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class VizqlSessionWorkbookPublishingService$AjcClosure61 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure61(Object[] args) { super(args); }
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // Slot 2 holds the boxed flag, which Conversions.booleanValue unboxes for the body's
        // boolean parameter; the service is in slot 0, the builder in slot 1 and the join point in
        // slot 3.
        return VizqlSessionWorkbookPublishingService.withAutoRefresh_aroundBody60((VizqlSessionWorkbookPublishingService) state[0],
                                                                                   (PublishWorkbookParams.Builder) state[1],
                                                                                   Conversions.booleanValue(state[2]),
                                                                                   (JoinPoint) state[3]);
    }
}
