/*
 * Proceeds an advised withSkipOAuthUsernameLookup call by passing the stored service, builder,
 * flag and join point to withSkipOAuthUsernameLookup_aroundBody160, then returns what that call
 * returns.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.publishing.workbook.PublishWorkbookParams;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class VizqlSessionWorkbookPublishingService$AjcClosure161 extends AroundClosure {

    public VizqlSessionWorkbookPublishingService$AjcClosure161(Object[] v) {
        super(v);
    }
    
    public  Object run(Object[] _args) {
        Object[] state = super.state;        
        // Slot 2 holds the flag as an object, and Conversions.booleanValue unwraps it to a boolean
        // before the call.
        return VizqlSessionWorkbookPublishingService.withSkipOAuthUsernameLookup_aroundBody160((VizqlSessionWorkbookPublishingService)state[0], (PublishWorkbookParams.Builder)state[1], Conversions.booleanValue(state[2]), (JoinPoint)state[3]);
    }
    
}
