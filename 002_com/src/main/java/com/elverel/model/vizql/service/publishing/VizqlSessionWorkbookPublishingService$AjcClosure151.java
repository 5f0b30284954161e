/*
 * Resumes an advised getXmlBase call by handing the stored values to getXmlBase_aroundBody150 and
 * returning its result.
 */
package com.elverel.model.vizql.service.publishing;

import java.net.URL;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure151 extends AroundClosure {

    public VizqlSessionWorkbookPublishingService$AjcClosure151(Object[] v) {
        super(v);
    }
    
    public  Object run(Object[] _args) {
        Object[] state = super.state;        
        // Slots 0 and 1 are both cast to the service type, slot 2 to URL and slot 3 to the join
        // point.
        return VizqlSessionWorkbookPublishingService.getXmlBase_aroundBody150((VizqlSessionWorkbookPublishingService)state[0], (VizqlSessionWorkbookPublishingService)state[1], (URL)state[2], (JoinPoint)state[3]);
    }
    
}
