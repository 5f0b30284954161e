/*
 * Carries the arguments of a withLanguageCode call so around advice can resume it; run unpacks the
 * stored array and returns whatever builder the static body returns.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.publishing.workbook.PublishWorkbookParams;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure195 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure195(Object[] args) { super(args); }
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // The run parameter is ignored; the values come from the state array given to the
        // constructor.
        return VizqlSessionWorkbookPublishingService.withLanguageCode_aroundBody194((VizqlSessionWorkbookPublishingService) state[0],
                                                                                    (PublishWorkbookParams.Builder) state[1],
                                                                                    (String) state[2], (JoinPoint) state[3]);
    }
}
