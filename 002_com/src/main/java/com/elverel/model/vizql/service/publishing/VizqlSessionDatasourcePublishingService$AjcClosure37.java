/*
 * Lets around advice resume the doesDatasourceHaveEmbeddedCredentials body for a stored datasource
 * and returns its answer as an object.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.content.datasources.IDatasource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class VizqlSessionDatasourcePublishingService$AjcClosure37 extends AroundClosure { 

    /**
     * The array must hold the service twice, then an IDatasource, then the join point.
     */
    public VizqlSessionDatasourcePublishingService$AjcClosure37(Object[] state) { 
        super(state); 
    } public Object run(Object[] state) { 
        Object[] temp_state = (Object[])super.state;
        // Conversions.booleanObject boxes the primitive boolean from the body so it fits run's
        // Object return type.
        return Conversions.booleanObject(VizqlSessionDatasourcePublishingService.doesDatasourceHaveEmbeddedCredentials_aroundBody36((VizqlSessionDatasourcePublishingService)temp_state[0],(VizqlSessionDatasourcePublishingService)temp_state[1],(IDatasource)temp_state[2],(JoinPoint)temp_state[3]));
    }
 }
