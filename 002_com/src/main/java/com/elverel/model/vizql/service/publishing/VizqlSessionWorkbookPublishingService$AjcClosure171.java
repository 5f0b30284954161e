/*
 * Proceeds an advised getExternalFilesAssociatedWithWorkbookSession call on an
 * IReducedWorkbookService. It forwards the stored service, string, Integer and join point to
 * getExternalFilesAssociatedWithWorkbookSession_aroundBody170.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.content.reducedresource.IReducedWorkbookService;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure171 extends AroundClosure {

    public VizqlSessionWorkbookPublishingService$AjcClosure171(Object[] v) {
        super(v);
    }
    
    public  Object run(Object[] _args) {
        Object[] state = super.state;        
        // Slot 3 stays a boxed Integer and is not unwrapped, so a null there reaches the body as
        // null.
        return VizqlSessionWorkbookPublishingService.getExternalFilesAssociatedWithWorkbookSession_aroundBody170((VizqlSessionWorkbookPublishingService)state[0], (IReducedWorkbookService)state[1], (String)state[2], (Integer)state[3], (JoinPoint)state[4]);
    }
    
}
