/*
 * Lets around advice proceed to a toString call on a VqlSessionId by forwarding the stored
 * service, session id and join point to toString_aroundBody168.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.nativeapi.session.VqlSessionId;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure169 extends AroundClosure {

    public VizqlSessionWorkbookPublishingService$AjcClosure169(Object[] v) {
        super(v);
    }
    
    public  Object run(Object[] _args) {
        Object[] state = super.state;        
        // The result is returned untouched, so its type is whatever the body yields.
        return VizqlSessionWorkbookPublishingService.toString_aroundBody168((VizqlSessionWorkbookPublishingService)state[0], (VqlSessionId)state[1], (JoinPoint)state[2]);
    }
    
}
