/*
 * An AspectJ around closure that replays publishDatasourceMonitorErrorCode with the captured
 * metric and publish context.
 */
package com.elverel.domain.publishing.datasource;

import com.vallalor.publishing.metrics.contracts.IMetric;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishDataSourceAction$AjcClosure25 extends AroundClosure {

    public PublishDataSourceAction$AjcClosure25(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // The body's primitive int result is boxed with Conversions.intObject, since run must
        // return an Object to the around advice.
        return Conversions.intObject(PublishDataSourceAction.publishDatasourceMonitorErrorCode_aroundBody24((PublishDataSourceAction) state[0], (IMetric) state[1], (PublishDataSourceContext) state[2], (JoinPoint) state[3]));
    }
}
