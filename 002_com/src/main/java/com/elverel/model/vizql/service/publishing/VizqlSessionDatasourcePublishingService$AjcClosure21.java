/*
 * Lets around advice resume the getVizqlSession body numbered 20 with the service, params and join
 * point from the closure state.
 */
package com.elverel.model.vizql.service.publishing;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionDatasourcePublishingService$AjcClosure21 extends AroundClosure { 

    public VizqlSessionDatasourcePublishingService$AjcClosure21(Object[] state) { 
        super(state); 
    } public Object run(Object[] state) { 
        Object[] temp_state = (Object[])super.state;
        // Reads three slots in the order service, params, join point; the run argument is ignored.
        return VizqlSessionDatasourcePublishingService.getVizqlSession_aroundBody20((VizqlSessionDatasourcePublishingService)temp_state[0],(PublishEmbeddedDatasourceParams)temp_state[1],(JoinPoint)temp_state[2]);
    }
 }
