/*
 * Lets around advice resume the setDiscardKeychain body numbered 44, passing the stored builder
 * and flag to it.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.publishing.datasource.PublishDatasourceParams;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class VizqlSessionDatasourcePublishingService$AjcClosure45 extends AroundClosure { 

    public VizqlSessionDatasourcePublishingService$AjcClosure45(Object[] state) { 
        super(state); 
    } public Object run(Object[] state) { 
        Object[] temp_state = (Object[])super.state;
        // Same layout as for body 42: builder in slot 1, boxed flag in slot 2, unboxed with
        // Conversions.booleanValue before the call.
        return VizqlSessionDatasourcePublishingService.setDiscardKeychain_aroundBody44((VizqlSessionDatasourcePublishingService)temp_state[0],(PublishDatasourceParams.Builder)temp_state[1],Conversions.booleanValue(temp_state[2]),(JoinPoint)temp_state[3]);
    }
 }
