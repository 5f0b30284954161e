/*
 * Lets around advice resume the getRequestLanguage body by calling it with the service and join
 * point held in the closure state.
 */
package com.elverel.model.vizql.service.publishing;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionDatasourcePublishingService$AjcClosure11 extends AroundClosure { 

    public VizqlSessionDatasourcePublishingService$AjcClosure11(Object[] state) { 
        super(state); 
    } public Object run(Object[] state) { 
        Object[] temp_state = (Object[])super.state;
        // Reads super.state rather than the run argument, so only the array given to the
        // constructor is used.
        return VizqlSessionDatasourcePublishingService.getRequestLanguage_aroundBody10((VizqlSessionDatasourcePublishingService)temp_state[0],(JoinPoint)temp_state[1]);
    }
 }
