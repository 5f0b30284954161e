/*
 * Resumes an intercepted withLocaleCode call: the constructor keeps the packed arguments, and run
 * casts them back in order and hands them to the static body method.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.publishing.workbook.PublishWorkbookParams;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure197 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure197(Object[] args) { super(args); }
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // Slot 2 is the locale code string; slot 3 is the join point passed through to the body.
        return VizqlSessionWorkbookPublishingService.withLocaleCode_aroundBody196((VizqlSessionWorkbookPublishingService) state[0],
                                                                                  (PublishWorkbookParams.Builder) state[1],
                                                                                  (String) state[2], (JoinPoint) state[3]);
    }
}
