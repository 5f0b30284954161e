/*
 * Proceeds to getMetrics_aroundBody108 for around advice; the constructor hands the argument array
 * to AroundClosure, and run reads it back through this.state rather than from its own parameter.
 */
package com.elverel.domain.publishing.datasource;

import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure109 extends AroundClosure {

    public PublishDataSourceAction$AjcClosure109(Object[] args) {
        super(args);
    }

    public Object run(Object[] _args) {
        java.lang.Object[] _state = this.state;
        return PublishDataSourceAction.getMetrics_aroundBody108(((PublishDataSourceAction)_state[0]), ((PublishDatasourceParams)_state[1]), ((org.aspectj.lang.JoinPoint)_state[2]));
    }
}
