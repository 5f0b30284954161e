/*
 * Lets around advice resume the getVizqlSession body numbered 14 with the service, params and join
 * point held in the closure state.
 */
package com.elverel.model.vizql.service.publishing;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionDatasourcePublishingService$AjcClosure15 extends AroundClosure { 

    public VizqlSessionDatasourcePublishingService$AjcClosure15(Object[] state) { 
        super(state); 
    } public Object run(Object[] state) { 
        Object[] temp_state = (Object[])super.state;
        // Calls body 14, which is separate from bodies 20 and 28 with the same signature, so each
        // closure resumes only its own call.
        return VizqlSessionDatasourcePublishingService.getVizqlSession_aroundBody14((VizqlSessionDatasourcePublishingService)temp_state[0],(PublishEmbeddedDatasourceParams)temp_state[1],(JoinPoint)temp_state[2]);
    }
 }
