/*
 * Lets around advice proceed to the getWorkbookId body. run unpacks the stored array and passes
 * the service, the IVizqlSession and the join point to getWorkbookId_aroundBody148.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.model.vizql.session.IVizqlSession;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure149 extends AroundClosure {

    public VizqlSessionWorkbookPublishingService$AjcClosure149(Object[] v) {
        super(v);
    }
    
    public  Object run(Object[] _args) {
        Object[] state = super.state;        
        // A ClassCastException is thrown if the array slots are ordered differently from this
        // call.
        return VizqlSessionWorkbookPublishingService.getWorkbookId_aroundBody148((VizqlSessionWorkbookPublishingService)state[0], (IVizqlSession)state[1], (JoinPoint)state[2]);
    }
    
}
