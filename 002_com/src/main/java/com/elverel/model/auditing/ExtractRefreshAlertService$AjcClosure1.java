/*
 * Holds the arguments of one call so AspectJ around advice can later run the wrapped alert-status
 * update body through run.
 */
package com.elverel.model.auditing;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExtractRefreshAlertService$AjcClosure1 extends AroundClosure {
    public ExtractRefreshAlertService$AjcClosure1(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = this.state;
        // The service comes from args[0] at run time; the id and flag come from constructor state,
        // with state[2] unboxed to boolean.
        ExtractRefreshAlertService.updateDatasourceSolrIndexAlertStatusForVizqlSession_aroundBody0((ExtractRefreshAlertService)args[0], (Integer)state[1], Conversions.booleanValue(state[2]));
        return null;
    }
}
