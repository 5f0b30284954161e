/*
 * Lets AspectJ around advice resume the publishEmbeddedDataSource body: the constructor keeps an
 * argument array, and run unpacks it and calls the static body method.
 */
package com.elverel.model.vizql.service.publishing;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class VizqlSessionDatasourcePublishingService$AjcClosure1 extends AroundClosure { 

    public VizqlSessionDatasourcePublishingService$AjcClosure1(Object[] state) { 
        super(state); 
    } public Object run(Object[] state) { 
        Object[] temp_state = (Object[])super.state;
        // Slot 0 is the service, 1 the params and 2 the join point; an array built in another
        // order fails these casts with ClassCastException.
        return VizqlSessionDatasourcePublishingService.publishEmbeddedDataSource_aroundBody0((VizqlSessionDatasourcePublishingService)temp_state[0],(PublishEmbeddedDatasourceParams)temp_state[1],(JoinPoint)temp_state[2]);
    }
 }
