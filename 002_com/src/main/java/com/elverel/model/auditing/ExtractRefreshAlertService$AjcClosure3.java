/*
 * Captures a collection so around advice can run the datasource index refresh-status update for it
 * later.
 */
package com.elverel.model.auditing;

import java.util.Collection;

import org.aspectj.runtime.internal.AroundClosure;

public class ExtractRefreshAlertService$AjcClosure3 extends AroundClosure {
    public ExtractRefreshAlertService$AjcClosure3(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = this.state;
        // The raw Collection is passed as is, and run returns null because the body yields no
        // value.
        ExtractRefreshAlertService.updateDatasourceSolrIndexRefreshAlertStatus_aroundBody2((ExtractRefreshAlertService)args[0], (Collection)state[1]);
        return null;
    }
}
