/*
 * AspectJ around closure that the transaction aspect proceeds through. run unboxes the site id and
 * restores the list and join point from the state captured in MetricCustomizedViewUsageService,
 * then calls the innermost body, which queries the DAO directly.
 */
package com.elverel.domain.content.metrics.service;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricCustomizedViewUsageService$AjcClosure1 extends AroundClosure {
    public MetricCustomizedViewUsageService$AjcClosure1(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] closureState = super.state;
        // The target comes from the proceed arguments, the rest from the captured state.
        return Conversions.booleanObject(MetricCustomizedViewUsageService.areCustomizedViewsUnusedByMetrics_aroundBody0((MetricCustomizedViewUsageService) args[0],
                Conversions.intValue(closureState[1]), (List) closureState[2], (JoinPoint) closureState[3]));
    }
}
