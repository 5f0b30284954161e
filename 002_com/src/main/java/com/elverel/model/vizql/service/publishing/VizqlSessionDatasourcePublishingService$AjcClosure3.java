/*
 * Lets around advice resume the getWgSessionCookie body by calling it with the stored service and
 * join point.
 */
package com.elverel.model.vizql.service.publishing;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionDatasourcePublishingService$AjcClosure3 extends AroundClosure { 

    public VizqlSessionDatasourcePublishingService$AjcClosure3(Object[] state) { 
        super(state); 
    } public Object run(Object[] state) { 
        Object[] temp_state = (Object[])super.state;
        // Needs just two slots, the service and then the join point, read from super.state.
        return VizqlSessionDatasourcePublishingService.getWgSessionCookie_aroundBody2((VizqlSessionDatasourcePublishingService)temp_state[0],(JoinPoint)temp_state[1]);
    }
 }
