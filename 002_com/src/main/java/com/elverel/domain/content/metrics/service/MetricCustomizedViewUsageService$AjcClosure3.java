/*
 * Outer around closure handed to the transaction logger aspect. run ignores the proceed arguments
 * and rebuilds the call from captured state, with index 0 as the service, then enters the body
 * that wraps the DAO query in a Spring transaction.
 */
package com.elverel.domain.content.metrics.service;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MetricCustomizedViewUsageService$AjcClosure3 extends AroundClosure {
    public MetricCustomizedViewUsageService$AjcClosure3(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] closureState = super.state;
        return Conversions.booleanObject(MetricCustomizedViewUsageService.areCustomizedViewsUnusedByMetrics_aroundBody2((MetricCustomizedViewUsageService) closureState[0],
                Conversions.intValue(closureState[1]), (List) closureState[2], (JoinPoint) closureState[3]));
    }
}
