/*
 * Lets around advice resume the doesUserHaveEmbedPasswordPermissions body and hands its boolean
 * result back as an object.
 */
package com.elverel.model.vizql.service.publishing;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class VizqlSessionDatasourcePublishingService$AjcClosure33 extends AroundClosure { 

    public VizqlSessionDatasourcePublishingService$AjcClosure33(Object[] state) { 
        super(state); 
    } public Object run(Object[] state) { 
        Object[] temp_state = (Object[])super.state;
        // The body returns a primitive boolean, which Conversions.booleanObject boxes because run
        // must return an Object.
        return Conversions.booleanObject(VizqlSessionDatasourcePublishingService.doesUserHaveEmbedPasswordPermissions_aroundBody32((VizqlSessionDatasourcePublishingService)temp_state[0],(VizqlSessionDatasourcePublishingService)temp_state[1],(JoinPoint)temp_state[2]));
    }
 }
