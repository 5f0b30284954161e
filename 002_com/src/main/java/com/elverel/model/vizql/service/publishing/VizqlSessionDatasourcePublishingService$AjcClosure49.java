/*
 * Lets around advice resume the setNonEncryptedKeychain body, passing the stored params builder
 * and keychain string.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.publishing.datasource.PublishDatasourceParams;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionDatasourcePublishingService$AjcClosure49 extends AroundClosure { 

    /**
     * The array's order must be service, PublishDatasourceParams.Builder, String and join point to
     * match the casts in run.
     */
    public VizqlSessionDatasourcePublishingService$AjcClosure49(Object[] state) { 
        super(state); 
    } public Object run(Object[] state) { 
        Object[] temp_state = (Object[])super.state;
        // Returns whatever the body returns, unchanged.
        return VizqlSessionDatasourcePublishingService.setNonEncryptedKeychain_aroundBody48((VizqlSessionDatasourcePublishingService)temp_state[0],(PublishDatasourceParams.Builder)temp_state[1],(String)temp_state[2],(JoinPoint)temp_state[3]);
    }
 }
