/*
 * An AspectJ around closure for a second updateDatabaseForPublishDatasource join point, returning
 * the body's result.
 */
package com.elverel.domain.publishing.datasource;

import com.vallalor.publishing.metrics.contracts.IMetric;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure171 extends AroundClosure {

    public PublishDataSourceAction$AjcClosure171(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // This run never reads state slot 0, so the action passed to proceed is used instead of
        // the one captured with the state.
        Object[] state = ((Object[]) this.state);
        // The target comes from the proceed arguments, the rest from the captured state
        return PublishDataSourceAction.updateDatabaseForPublishDatasource_aroundBody170((PublishDataSourceAction) args[0], (IMetric) state[1], (PublishDataSourceContext) state[2], (JoinPoint) state[3]);
    }
}
