/*
 * Wraps the getString body so around advice can proceed into it, passing the message helper, code
 * and message arguments stored at construction.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.model.vizql.util.Code;
import com.elverel.model.vizql.util.MessageHelper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionDatasourcePublishingService$AjcClosure13 extends AroundClosure { 

    /**
     * The array becomes the closure state; its element order must match the five casts in run.
     */
    public VizqlSessionDatasourcePublishingService$AjcClosure13(Object[] state) { 
        super(state); 
    } public Object run(Object[] state) { 
        Object[] temp_state = (Object[])super.state;
        // Slot order is service, MessageHelper, Code, message argument array and join point; slot
        // 3 must be an Object[] or null for the cast to pass.
        return VizqlSessionDatasourcePublishingService.getString_aroundBody12((VizqlSessionDatasourcePublishingService)temp_state[0],(MessageHelper)temp_state[1],(Code)temp_state[2],(Object[])temp_state[3],(JoinPoint)temp_state[4]);
    }
 }
