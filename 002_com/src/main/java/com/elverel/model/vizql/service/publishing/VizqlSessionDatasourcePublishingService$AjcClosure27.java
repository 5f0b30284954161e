/*
 * Lets around advice resume the calculatePublishDatasourceParams body with the services, params,
 * string and metrics stored at construction.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.content.publishing.Metrics;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionDatasourcePublishingService$AjcClosure27 extends AroundClosure { 

    public VizqlSessionDatasourcePublishingService$AjcClosure27(Object[] state) { 
        super(state); 
    } public Object run(Object[] state) { 
        Object[] temp_state = (Object[])super.state;
        // Slots 0 and 1 are both cast to the service type, followed by the params, a String,
        // Metrics and the join point; the result passes through unchanged.
        return VizqlSessionDatasourcePublishingService.calculatePublishDatasourceParams_aroundBody26((VizqlSessionDatasourcePublishingService)temp_state[0],(VizqlSessionDatasourcePublishingService)temp_state[1],(PublishEmbeddedDatasourceParams)temp_state[2],(String)temp_state[3],(Metrics)temp_state[4],(JoinPoint)temp_state[5]);
    }
 }
