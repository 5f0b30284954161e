/*
 * Lets around advice resume the getDatasourceForRequest body with the stored services, params and
 * join point.
 */
package com.elverel.model.vizql.service.publishing;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionDatasourcePublishingService$AjcClosure35 extends AroundClosure { 

    public VizqlSessionDatasourcePublishingService$AjcClosure35(Object[] state) { 
        super(state); 
    } public Object run(Object[] state) { 
        Object[] temp_state = (Object[])super.state;
        // Slots 0 and 1 are both cast to the service type and slot 2 to the params; the result is
        // returned unchanged.
        return VizqlSessionDatasourcePublishingService.getDatasourceForRequest_aroundBody34((VizqlSessionDatasourcePublishingService)temp_state[0],(VizqlSessionDatasourcePublishingService)temp_state[1],(PublishEmbeddedDatasourceParams)temp_state[2],(JoinPoint)temp_state[3]);
    }
 }
