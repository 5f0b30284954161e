/*
 * Lets around advice resume the setSaveDbPasswordsIfUserCanEmbedPasswords body numbered 38 with
 * the stored services, params and join point.
 */
package com.elverel.model.vizql.service.publishing;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionDatasourcePublishingService$AjcClosure39 extends AroundClosure { 

    public VizqlSessionDatasourcePublishingService$AjcClosure39(Object[] state) { 
        super(state); 
    } public Object run(Object[] state) { 
        Object[] temp_state = (Object[])super.state;
        // Calls body 38, which is separate from body 40 with the same arguments, and returns its
        // result unchanged.
        return VizqlSessionDatasourcePublishingService.setSaveDbPasswordsIfUserCanEmbedPasswords_aroundBody38((VizqlSessionDatasourcePublishingService)temp_state[0],(VizqlSessionDatasourcePublishingService)temp_state[1],(PublishEmbeddedDatasourceParams)temp_state[2],(JoinPoint)temp_state[3]);
    }
 }
