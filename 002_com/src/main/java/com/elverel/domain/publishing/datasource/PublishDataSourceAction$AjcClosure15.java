/*
 * Proceeds to apply_aroundBody14 for around advice.
 */
package com.elverel.domain.publishing.datasource;

import com.elverel.domain.publishing.service.operation_builder.metric.PublishingExceptionErrorCodeExtractor;

import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure15 extends AroundClosure {

    public PublishDataSourceAction$AjcClosure15(Object[] args) {
        super(args);
    }

    public Object run(Object[] _args) {
        java.lang.Object[] _state = this.state;
        // The error code extractor comes from slot 1 and the Exception from slot 2; the body's
        // result goes back to the advice unchanged.
        return PublishDataSourceAction
          .apply_aroundBody14(((PublishDataSourceAction)_state[0]), ((PublishingExceptionErrorCodeExtractor)_state[1]), ((Exception)_state[2]), ((org.aspectj.lang.JoinPoint)_state[3]));
    }
}
