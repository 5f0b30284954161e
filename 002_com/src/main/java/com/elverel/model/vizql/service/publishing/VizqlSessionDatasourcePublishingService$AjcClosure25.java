/*
 * Lets around advice resume the getCode body by passing the stored service, language code and join
 * point to it.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionDatasourcePublishingService$AjcClosure25 extends AroundClosure { 

    public VizqlSessionDatasourcePublishingService$AjcClosure25(Object[] state) { 
        super(state); 
    } public Object run(Object[] state) { 
        Object[] temp_state = (Object[])super.state;
        // Slot 1 must be a LanguageCode; the body's return value goes back to the advice
        // unchanged.
        return VizqlSessionDatasourcePublishingService.getCode_aroundBody24((VizqlSessionDatasourcePublishingService)temp_state[0],(LanguageCode)temp_state[1],(JoinPoint)temp_state[2]);
    }
 }
