/*
 * Lets around advice resume the verifyIsAuthoringSession body, which returns nothing, using the
 * service, session type and join point stored at construction.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.model.vizql.session.VizqlSessionType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionDatasourcePublishingService$AjcClosure19 extends AroundClosure { 

    public VizqlSessionDatasourcePublishingService$AjcClosure19(Object[] state) { 
        super(state); 
    } public Object run(Object[] state) { 
        Object[] temp_state = (Object[])super.state;
        // Slots 0 and 1 are both cast to the service type, so the array needs the service in both
        // positions ahead of the session type.
        VizqlSessionDatasourcePublishingService.verifyIsAuthoringSession_aroundBody18((VizqlSessionDatasourcePublishingService)temp_state[0],(VizqlSessionDatasourcePublishingService)temp_state[1],(VizqlSessionType)temp_state[2],(JoinPoint)temp_state[3]);
        // The body is void, but run must return an Object, so null is handed back to the advice.
        return null;
    }
 }
