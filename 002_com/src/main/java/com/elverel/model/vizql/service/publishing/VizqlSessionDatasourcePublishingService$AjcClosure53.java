/*
 * Lets around advice resume the getAuthUser body by calling it with the stored service and join
 * point.
 */
package com.elverel.model.vizql.service.publishing;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionDatasourcePublishingService$AjcClosure53 extends AroundClosure { 

    public VizqlSessionDatasourcePublishingService$AjcClosure53(Object[] state) { 
        super(state); 
    } public Object run(Object[] state) { 
        Object[] temp_state = (Object[])super.state;
        // Uses only slots 0 and 1 of the constructor's array and returns the body's result
        // unchanged.
        return VizqlSessionDatasourcePublishingService.getAuthUser_aroundBody52((VizqlSessionDatasourcePublishingService)temp_state[0],(JoinPoint)temp_state[1]);
    }
 }
