/*
 * Lets around advice resume the serializeDatasource body, which returns nothing, passing the
 * stored params, user, builder and metrics.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.content.publishing.Metrics;
import com.elverel.domain.publishing.datasource.PublishDatasourceParams;
import com.elverel.domain.user.IUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionDatasourcePublishingService$AjcClosure51 extends AroundClosure { 

    public VizqlSessionDatasourcePublishingService$AjcClosure51(Object[] state) { 
        // The array needs seven entries in the order the casts in run read them.
        super(state); 
    } public Object run(Object[] state) { 
        Object[] temp_state = (Object[])super.state;
        // Slots 0 and 1 are both the service type, then PublishEmbeddedDatasourceParams, IUser,
        // PublishDatasourceParams.Builder, Metrics and the join point; a shorter array fails with
        // ArrayIndexOutOfBoundsException.
        VizqlSessionDatasourcePublishingService.serializeDatasource_aroundBody50((VizqlSessionDatasourcePublishingService)temp_state[0],(VizqlSessionDatasourcePublishingService)temp_state[1],(PublishEmbeddedDatasourceParams)temp_state[2],(IUser)temp_state[3],(PublishDatasourceParams.Builder)temp_state[4],(Metrics)temp_state[5],(JoinPoint)temp_state[6]);
        // The body is void, so run returns null to satisfy its Object return type.
        return null;
    }
 }
