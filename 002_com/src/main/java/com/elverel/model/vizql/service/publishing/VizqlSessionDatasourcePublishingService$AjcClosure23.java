/*
 * Lets around advice resume the verifyUserCapabilitiesIfEPDS body, which returns nothing, passing
 * the stored services, session, string and metrics.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.content.publishing.Metrics;
import com.elverel.model.vizql.session.IVizqlSession;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionDatasourcePublishingService$AjcClosure23 extends AroundClosure { 

    public VizqlSessionDatasourcePublishingService$AjcClosure23(Object[] state) { 
        super(state); 
    } public Object run(Object[] state) { 
        Object[] temp_state = (Object[])super.state;
        // Six slots in order: service, service again, session, a String, Metrics and the join
        // point; any other order fails the casts.
        VizqlSessionDatasourcePublishingService.verifyUserCapabilitiesIfEPDS_aroundBody22((VizqlSessionDatasourcePublishingService)temp_state[0],(VizqlSessionDatasourcePublishingService)temp_state[1],(IVizqlSession)temp_state[2],(String)temp_state[3],(Metrics)temp_state[4],(JoinPoint)temp_state[5]);
        // The body returns nothing, so null is the only value the advice receives from proceeding.
        return null;
    }
 }
