/*
 * Resumes an intercepted withNoOverwrite call on a PublishWorkbookParams builder, returning
 * whatever builder the static body returns.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.publishing.workbook.PublishWorkbookParams;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class VizqlSessionWorkbookPublishingService$AjcClosure55 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure55(Object[] args) { super(args); }
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // The flag travels boxed in the Object array, so Conversions.booleanValue turns slot 2
        // back into the primitive boolean the body expects; slot 3 is the join point.
        return VizqlSessionWorkbookPublishingService.withNoOverwrite_aroundBody54((VizqlSessionWorkbookPublishingService) state[0],
                                                                                   (PublishWorkbookParams.Builder) state[1],
                                                                                   Conversions.booleanValue(state[2]),
                                                                                   (JoinPoint) state[3]);
    }
}
