/*
 * Holds the arguments captured for the getCode call on a LocaleCode so an around advice can resume
 * it; run forwards them to getCode_aroundBody94.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.core.localization.LocaleCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure95 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure95(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
       Object[] state = getState();
       // Slot order is service, locale code, join point; the LocaleCode cast separates this from
       // the LanguageCode body.
       return VizqlSessionWorkbookPublishingService.getCode_aroundBody94((VizqlSessionWorkbookPublishingService) state[0], (LocaleCode) state[1], (JoinPoint) state[2]);
    }
 }
