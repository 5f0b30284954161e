/*
 * Lets around advice resume the deleteKeychainPasswords body for a stored string argument.
 */
package com.elverel.model.vizql.service.publishing;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionDatasourcePublishingService$AjcClosure47 extends AroundClosure { 

    public VizqlSessionDatasourcePublishingService$AjcClosure47(Object[] state) { 
        super(state); 
    } public Object run(Object[] state) { 
        Object[] temp_state = (Object[])super.state;
        // Slots 0 and 1 are both cast to the service type, slot 2 to String and slot 3 to the join
        // point; the body's result passes through unchanged.
        return VizqlSessionDatasourcePublishingService.deleteKeychainPasswords_aroundBody46((VizqlSessionDatasourcePublishingService)temp_state[0],(VizqlSessionDatasourcePublishingService)temp_state[1],(String)temp_state[2],(JoinPoint)temp_state[3]);
    }
 }
