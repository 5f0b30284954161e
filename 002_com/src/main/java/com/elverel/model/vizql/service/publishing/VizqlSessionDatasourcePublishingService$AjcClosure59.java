/*
 * Lets around advice resume the service's getProperty body: the constructor keeps the argument
 * array, and run unpacks it by position into the service instance, an IAppConfig, a String, a
 * Class and the join point before forwarding them.
 */
package com.elverel.model.vizql.service.publishing;

import org.aspectj.runtime.internal.AroundClosure;

/** Around-advice closure that runs the original getProperty body. */
public class VizqlSessionDatasourcePublishingService$AjcClosure59 extends AroundClosure {

    public VizqlSessionDatasourcePublishingService$AjcClosure59(Object[] args) {
        // super(args) stores the array as the closure state that run later reads, so its slot
        // order must match the casts below.
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = super.state;
        return VizqlSessionDatasourcePublishingService.getProperty_aroundBody58((com.elverel.model.vizql.service.publishing.VizqlSessionDatasourcePublishingService)state[0],
            (com.vallalor.core.config.IAppConfig)state[1], (java.lang.String)state[2],
            (java.lang.Class)state[3], (org.aspectj.lang.JoinPoint)state[4]);
    }
}
