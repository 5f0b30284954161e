/*
 * Lets around advice resume the publishDatasource body, passing the stored authenticated user and
 * params builder.
 */
package com.elverel.model.vizql.service.publishing;

import com.elverel.domain.publishing.datasource.PublishDatasourceParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionDatasourcePublishingService$AjcClosure55 extends AroundClosure { 

    /**
     * The array's order must be service, service, IAuthenticatedUser,
     * PublishDatasourceParams.Builder and join point.
     */
    public VizqlSessionDatasourcePublishingService$AjcClosure55(Object[] state) { 
        super(state); 
    } public Object run(Object[] state) { 
        Object[] temp_state = (Object[])super.state;
        // Returns the body's result unchanged; the run argument is not read.
        return VizqlSessionDatasourcePublishingService.publishDatasource_aroundBody54((VizqlSessionDatasourcePublishingService)temp_state[0],(VizqlSessionDatasourcePublishingService)temp_state[1],(IAuthenticatedUser)temp_state[2],(PublishDatasourceParams.Builder)temp_state[3],(JoinPoint)temp_state[4]);
    }
 }
