/*
 * Resumes an intercepted getCode call on a LanguageCode: run unpacks the service, language code
 * and join point from the stored state and returns what the static body returns.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure31 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure31(Object[] args) { super(args); }
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        return VizqlSessionWorkbookPublishingService.getCode_aroundBody30((VizqlSessionWorkbookPublishingService) state[0],
                                                                          (LanguageCode) state[1], (JoinPoint) state[2]);
    }
}
