/*
 * Lets around advice resume the publishEmbeddedDatasourceInternal body with the stored service,
 * params and join point.
 */
package com.elverel.model.vizql.service.publishing;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionDatasourcePublishingService$AjcClosure57 extends AroundClosure { 

    public VizqlSessionDatasourcePublishingService$AjcClosure57(Object[] state) { 
        super(state); 
    } public Object run(Object[] state) { 
        Object[] temp_state = (Object[])super.state;
        // Slot 0 is the service, 1 the params and 2 the join point; the body's result passes
        // straight back to the advice.
        return VizqlSessionDatasourcePublishingService.publishEmbeddedDatasourceInternal_aroundBody56((VizqlSessionDatasourcePublishingService)temp_state[0],(PublishEmbeddedDatasourceParams)temp_state[1],(JoinPoint)temp_state[2]);
    }
 }
