/*
 * Lets around advice resume the setDiscardKeychain body numbered 42, passing the stored builder
 * and flag to it.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.publishing.datasource.PublishDatasourceParams;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class VizqlSessionDatasourcePublishingService$AjcClosure43 extends AroundClosure { 

    public VizqlSessionDatasourcePublishingService$AjcClosure43(Object[] state) { 
        super(state); 
    } public Object run(Object[] state) { 
        Object[] temp_state = (Object[])super.state;
        // Slot 2 holds a boxed Boolean that Conversions.booleanValue turns into the primitive the
        // body expects; slot 1 must be a PublishDatasourceParams.Builder.
        return VizqlSessionDatasourcePublishingService.setDiscardKeychain_aroundBody42((VizqlSessionDatasourcePublishingService)temp_state[0],(PublishDatasourceParams.Builder)temp_state[1],Conversions.booleanValue(temp_state[2]),(JoinPoint)temp_state[3]);
    }
 }
