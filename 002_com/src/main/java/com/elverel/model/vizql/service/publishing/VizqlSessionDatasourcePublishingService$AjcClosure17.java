/*
 * Lets around advice resume the getSessionType body by passing the stored service, session and
 * join point to the static body method.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.model.vizql.session.IVizqlSession;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionDatasourcePublishingService$AjcClosure17 extends AroundClosure { 

    public VizqlSessionDatasourcePublishingService$AjcClosure17(Object[] state) { 
        super(state); 
    } public Object run(Object[] state) { 
        Object[] temp_state = (Object[])super.state;
        // Slot 1 must hold an IVizqlSession; the body's result is returned unchanged to the advice
        // that proceeds.
        return VizqlSessionDatasourcePublishingService.getSessionType_aroundBody16((VizqlSessionDatasourcePublishingService)temp_state[0],(IVizqlSession)temp_state[1],(JoinPoint)temp_state[2]);
    }
 }
