/*
 * Holds the arguments captured for the getCode call on a LanguageCode so an around advice can
 * resume it; run forwards them to getCode_aroundBody92.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure93 extends AroundClosure {
    public VizqlSessionWorkbookPublishingService$AjcClosure93(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
       Object[] state = getState();
       // The LanguageCode cast tells this getCode body apart from the LocaleCode one in
       // getCode_aroundBody94.
       return VizqlSessionWorkbookPublishingService.getCode_aroundBody92((VizqlSessionWorkbookPublishingService) state[0], (LanguageCode) state[1], (JoinPoint) state[2]);
    }
 }
