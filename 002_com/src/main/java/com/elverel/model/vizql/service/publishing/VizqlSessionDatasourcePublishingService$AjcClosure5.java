/*
 * Lets around advice resume the resolveUserAndSession body with the stored session service and
 * string.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.model.vizql.service.session.IVizqlSessionService;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionDatasourcePublishingService$AjcClosure5 extends AroundClosure { 

    public VizqlSessionDatasourcePublishingService$AjcClosure5(Object[] state) { 
        // The array's order must be publishing service, IVizqlSessionService, String and join
        // point, as run casts by position.
        super(state); 
    } public Object run(Object[] state) { 
        Object[] temp_state = (Object[])super.state;
        // Reads super.state, not the run argument, then returns the body's result unchanged.
        return VizqlSessionDatasourcePublishingService.resolveUserAndSession_aroundBody4((VizqlSessionDatasourcePublishingService)temp_state[0],(IVizqlSessionService)temp_state[1],(String)temp_state[2],(JoinPoint)temp_state[3]);
    }
 }
