/*
 * Packs the arguments of an advised getVizqlSession call into an around-advice closure, so that
 * proceeding from the advice runs getVizqlSession_aroundBody146 with the saved service,
 * PublishSessionParams and join point.
 */
package com.elverel.model.vizql.service.publishing;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure147 extends AroundClosure {

    public VizqlSessionWorkbookPublishingService$AjcClosure147(Object[] v) {
        super(v);
    }
    
    public  Object run(Object[] _args) {
        Object[] state = super.state;        
        // Ignores _args and reads the saved array instead, so the slot order must match the array
        // given to the constructor.
        return VizqlSessionWorkbookPublishingService.getVizqlSession_aroundBody146((VizqlSessionWorkbookPublishingService)state[0], (PublishSessionParams)state[1], (JoinPoint)state[2]);
    }
    
}
