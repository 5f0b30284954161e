/*
 * Lets around advice resume the getKeychainForContent body, passing the stored keychain manager,
 * session and content string.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.model.vizql.keychain.IVizqlSessionKeychainManager;
import com.elverel.model.vizql.session.IVizqlSession;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionDatasourcePublishingService$AjcClosure31 extends AroundClosure { 

    /**
     * The array's order must be service, keychain manager, session, String and join point to match
     * the casts in run.
     */
    public VizqlSessionDatasourcePublishingService$AjcClosure31(Object[] state) { 
        super(state); 
    } public Object run(Object[] state) { 
        Object[] temp_state = (Object[])super.state;
        // Returns the body's keychain result unchanged to the advice that proceeds.
        return VizqlSessionDatasourcePublishingService.getKeychainForContent_aroundBody30((VizqlSessionDatasourcePublishingService)temp_state[0],(IVizqlSessionKeychainManager)temp_state[1],(IVizqlSession)temp_state[2],(String)temp_state[3],(JoinPoint)temp_state[4]);
    }
 }
