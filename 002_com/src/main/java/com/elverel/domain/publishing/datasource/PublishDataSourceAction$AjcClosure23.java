/*
 * An AspectJ around closure that replays annotate on a metric with a String and an untyped value.
 */
package com.elverel.domain.publishing.datasource;

import com.vallalor.publishing.metrics.contracts.IMetric;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure23 extends AroundClosure {

    public PublishDataSourceAction$AjcClosure23(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // Slot 3 goes through uncast as Object, so any value type is accepted here.
        return PublishDataSourceAction.annotate_aroundBody22((PublishDataSourceAction) state[0], (IMetric) state[1], (String) state[2], state[3], (JoinPoint) state[4]);
    }
}
