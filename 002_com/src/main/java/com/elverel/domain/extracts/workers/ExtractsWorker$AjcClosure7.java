/*
 * Closure that, when proceeded, runs updateDatasourceSolrIndexForRefreshAlerts_aroundBody6 with a
 * data source luid, its id, a background task id and the data connection.
 */
package com.elverel.domain.extracts.workers;

import com.elverel.domain.content.dataconnections.IDataConnection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractsWorker$AjcClosure7 extends AroundClosure {
    public ExtractsWorker$AjcClosure7(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        ExtractsWorker thisWorker = (ExtractsWorker)state[0];
        String dataSourceLuid = (String)state[1];
        Integer dataSourceId = (Integer)state[2];
        Integer backgroundTaskId = (Integer)state[3];
        IDataConnection datasource = (IDataConnection)state[4];
        // Slots 0 to 5 must hold the worker, luid, data source id, task id, data connection and
        // join point, in that order. Always returns null.
        ExtractsWorker.updateDatasourceSolrIndexForRefreshAlerts_aroundBody6(thisWorker, dataSourceLuid, dataSourceId, backgroundTaskId, datasource, (JoinPoint)this.state[5]);
        return null;
    }
}
