/*
 * Lets around advice resume the getVizqlSession body numbered 28 with the service, params and join
 * point from the closure state.
 */
package com.elverel.model.vizql.service.publishing;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionDatasourcePublishingService$AjcClosure29 extends AroundClosure { 

    public VizqlSessionDatasourcePublishingService$AjcClosure29(Object[] state) { 
        super(state); 
    } public Object run(Object[] state) { 
        Object[] temp_state = (Object[])super.state;
        // Calls body 28 only; bodies 14 and 20 take the same arguments and are reached through
        // their own closures.
        return VizqlSessionDatasourcePublishingService.getVizqlSession_aroundBody28((VizqlSessionDatasourcePublishingService)temp_state[0],(PublishEmbeddedDatasourceParams)temp_state[1],(JoinPoint)temp_state[2]);
    }
 }
