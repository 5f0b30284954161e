/*
 * An AspectJ around closure that replays updateDatabaseForPublishDatasource. It takes the action,
 * the metric and the publish context from state slots 0 to 2 and returns whatever the body
 * returns.
 */
package com.elverel.domain.publishing.datasource;

import com.vallalor.publishing.metrics.contracts.IMetric;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure169 extends AroundClosure {

    public PublishDataSourceAction$AjcClosure169(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        return PublishDataSourceAction.updateDatabaseForPublishDatasource_aroundBody168((PublishDataSourceAction) state[0], (IMetric) state[1], (PublishDataSourceContext) state[2], (JoinPoint) state[3]);
    }
}
