/*
 * Proceeds to buildPublishingException_aroundBody110 for around advice, passing the exception
 * factory, error code, metrics and language code from state slots 1 to 4.
 */
package com.elverel.domain.publishing.datasource;

import com.elverel.domain.content.publishing.Metrics;
import com.elverel.domain.content.publishing.PublishingErrorCode;
import com.elverel.domain.content.publishing.PublishingExceptionFactory;

import org.aspectj.runtime.internal.AroundClosure;

public class PublishDataSourceAction$AjcClosure111 extends AroundClosure {

    public PublishDataSourceAction$AjcClosure111(Object[] args) {
        super(args);
    }

    public Object run(Object[] _args) {
        java.lang.Object[] _state = this.state;
        // Slot 5 is passed as an Object array and slot 6 as the join point; a slot holding another
        // type makes its cast throw ClassCastException before the body runs.
        return PublishDataSourceAction
          .buildPublishingException_aroundBody110(((PublishDataSourceAction)_state[0]), ((PublishingExceptionFactory)_state[1]), ((PublishingErrorCode)_state[2]), ((Metrics)_state[3]), ((com.elverel.core.localization.LanguageCode)_state[4]), ((java.lang.Object[])_state[5]), ((org.aspectj.lang.JoinPoint)_state[6]));
    }
}
