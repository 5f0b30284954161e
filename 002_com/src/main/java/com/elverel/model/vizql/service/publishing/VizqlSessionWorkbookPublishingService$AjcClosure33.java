/*
 * Resumes getCode on a LocaleCode, calling a separate body method from the LanguageCode variant,
 * so the two closures are not interchangeable even though the method name matches.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.core.localization.LocaleCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure33 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure33(Object[] args) { super(args); }
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        return VizqlSessionWorkbookPublishingService.getCode_aroundBody32((VizqlSessionWorkbookPublishingService) state[0],
                                                                          (LocaleCode) state[1], (JoinPoint) state[2]);
    }
}
