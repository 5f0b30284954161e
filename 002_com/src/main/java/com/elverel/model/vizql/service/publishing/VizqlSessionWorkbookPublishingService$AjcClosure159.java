/*
 * Closure used when around advice proceeds to withDisplayTabs; it rebuilds the call to
 * withDisplayTabs_aroundBody158 from the stored array.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.publishing.workbook.PublishWorkbookParams;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class VizqlSessionWorkbookPublishingService$AjcClosure159 extends AroundClosure {

    public VizqlSessionWorkbookPublishingService$AjcClosure159(Object[] v) {
        super(v);
    }
    
    public  Object run(Object[] _args) {
        Object[] state = super.state;        
        // The flag is stored boxed, so Conversions.booleanValue unwraps slot 2 into the primitive
        // boolean the body expects.
        return VizqlSessionWorkbookPublishingService.withDisplayTabs_aroundBody158((VizqlSessionWorkbookPublishingService)state[0], (PublishWorkbookParams.Builder)state[1], Conversions.booleanValue(state[2]), (JoinPoint)state[3]);
    }
    
}
