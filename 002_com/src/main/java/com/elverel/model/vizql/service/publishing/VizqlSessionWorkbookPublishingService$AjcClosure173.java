/*
 * Closure behind an advised getBool call on IAppConfig. run hands the saved service, config,
 * string and join point to getBool_aroundBody172.
 */
package com.elverel.model.vizql.service.publishing;

import com.vallalor.core.config.IAppConfig;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionWorkbookPublishingService$AjcClosure173 extends AroundClosure {

    public VizqlSessionWorkbookPublishingService$AjcClosure173(Object[] v) {
        super(v);
    }
    
    public  Object run(Object[] _args) {
        Object[] state = super.state;        
        // Slot 1 is the IAppConfig receiver of the advised call, and slot 2 is its String
        // argument.
        return VizqlSessionWorkbookPublishingService.getBool_aroundBody172((VizqlSessionWorkbookPublishingService)state[0], (IAppConfig)state[1], (String)state[2], (JoinPoint)state[3]);
    }
    
}
